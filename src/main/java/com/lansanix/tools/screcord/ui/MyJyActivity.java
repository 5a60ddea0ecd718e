/*
 * Shows a feedback form whose text fields and button all use the shared typeface from MyData.
 * Saving only checks that the message is not empty: an empty message shows a prompt, otherwise a
 * result toast is shown and the screen closes with a fade and scale transition. Back closes it
 * with the same transition.
 */
package com.lansanix.tools.screcord.ui;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lansanix.tools.screcord.MyData;
import com.lansanix.tools.screcord.R;

public class MyJyActivity extends AppCompatActivity {

    private EditText adjest_your_data;

    /**
     * On 5.0 and up the content is laid out under a transparent status bar; on 4.4 the status bar
     * is only made translucent; older versions are left as they are.
     */
    protected void setStatusBarFullTransparent() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//5.0及以上
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            View decorView = getWindow().getDecorView();
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4到5.0

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStatusBarFullTransparent();

        setContentView(R.layout.activity_proposal);

        adjest_your_data=findViewById(R.id.adjest_your_data);

        // One typeface object is fetched and applied to every label, field and button on the form.
        Typeface face= MyData.get().getTypeFace(MyJyActivity.this);

        TextView jy_msg_show=findViewById(R.id.jy_msg_show);
        jy_msg_show.setTypeface(face);
        adjest_your_data.setTypeface(face);

        TextView jy_phone_show=findViewById(R.id.jy_phone_show);
        jy_phone_show.setTypeface(face);

        EditText adjest_your_phone=findViewById(R.id.adjest_your_phone);
        adjest_your_phone.setTypeface(face);

        Button adjest_button=findViewById(R.id.adjest_button);
        adjest_button.setTypeface(face);
    }

    /**
     * An empty or whitespace-free length check means even a single space counts as a message; any
     * exception is caught and the screen stays open.
     */
    public void onClickSave(View view){
        try{
            String msg=adjest_your_data.getText().toString();
            if(msg.length()<=0){
                Toast.makeText(MyJyActivity.this,
                        "请输入您的建议，或返回!",Toast.LENGTH_LONG).show();
            } else{
                Toast.makeText(MyJyActivity.this,
                        getString(R.string.adjest_result),Toast.LENGTH_LONG).show();
                finish();
                // Called after finish so the exit uses the fade-in and centered scale-out
                // animations.
                overridePendingTransition(R.anim.fade_in,R.anim.scale_out_center);
            }
        }catch(Exception ex){

        }
    }

    @Override
    public void onBackPressed() {
        finish();
        overridePendingTransition(R.anim.fade_in,R.anim.scale_out_center);
    }
}

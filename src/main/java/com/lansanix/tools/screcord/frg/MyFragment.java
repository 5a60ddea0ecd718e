/*
 * Builds a profile page: it inflates frg_my, applies one shared typeface to five labels, shows the
 * app version, and wires three rows to open other screens. Two rows open ShowYsActivity, each with
 * a different "tostr" extra value, and the third opens MyJyActivity. Every launch uses the same
 * fade and scale transition.
 */
package com.lansanix.tools.screcord.frg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.common.util.AppUtil;
import com.lansanix.tools.screcord.BaseApplication;
import com.lansanix.tools.screcord.MyData;
import com.lansanix.tools.screcord.R;
import com.lansanix.tools.screcord.ui.MyJyActivity;
import com.lansanix.tools.screcord.ui.ShowYsActivity;

public class MyFragment extends Fragment {
    private static final String TAG = "MyFragment";
    private Toolbar history_tb;
    private RecyclerView history_rv;
    /**
     * The application context from the BaseApplication singleton is used for the typeface and the
     * version-name lookup.
     */
    Context mContext = BaseApplication.getInstance();

    private void initView(View rootView) {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.frg_my, container, false);

        // One typeface is fetched from MyData and applied to all five labels.
        Typeface typeFace = MyData.get().getTypeFace(mContext);
        ((TextView) rootView.findViewById(R.id.my_app_name_show)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.my_ver_show)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.my_fk_show)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.my_yhxy_show)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.my_ysxy_show)).setTypeface(typeFace);
        ((TextView) rootView.findViewById(R.id.my_ver_show)).setText("版本:V" + AppUtil.getAppVersionName(mContext));

        rootView.findViewById(R.id.my_info_yszc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowYsActivity.class);
                // ShowYsActivity gets "ysxy" from this row and "fwxy" from the next one, under the
                // same "tostr" key.
                intent.putExtra("tostr", "ysxy");
                startActivity(intent);
                // Called after startActivity to replace the default animation for this launch: the
                // new screen fades in while this one scales out.
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.scale_out_center);
            }
        });

        rootView.findViewById(R.id.my_info_ysxy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), ShowYsActivity.class);
                intent.putExtra("tostr", "fwxy");
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.scale_out_center);
            }
        });

        rootView.findViewById(R.id.my_info_jy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyJyActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.fade_in, R.anim.scale_out_center);
            }
        });

        return rootView;
    }

    // 内容延伸到透明状态栏下方
    private void fullScreen(Activity act) {
        Window window = act.getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        // Lets content draw under the status bar while keeping the reported insets stable.
        decorView.setSystemUiVisibility(option);
        // The window must draw system bar backgrounds for the transparent status bar color set on
        // the next line to take effect.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }
}

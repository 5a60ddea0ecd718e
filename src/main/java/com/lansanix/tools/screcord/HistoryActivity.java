/*
 * Shows the saved recordings as a list. onCreate sets the layout, lets the window draw under a
 * transparent status bar, then initView loads every History row from LitePal, ordered by id
 * descending, into the inner adapter. Each row shows the file name, the duration in whole minutes,
 * the start time and a thumbnail. Tapping a row opens VideoPlayerActivity with that recording's
 * name and path.
 */
package com.lansanix.tools.screcord;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.tools.screcord.Model.History;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

/**
 * description: 展示Record的记录
 */
@Deprecated
public class HistoryActivity extends AppCompatActivity {

    private final static String TAG = "HistoryActivity";

    private RecyclerView history_rv;
    private Toolbar history_tb;

    /**
     * Created with the activity so initView can attach it before any data exists; until setData
     * runs it reports zero items.
     */
    private RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();


    private void initView() {
        history_tb = findViewById(R.id.history_tb);

        history_rv = findViewById(R.id.history_rv);
        history_rv.setLayoutManager(new LinearLayoutManager(this));
        history_rv.setAdapter(recyclerViewAdapter);

        try {
            // If the query throws, setData is never called and the list stays empty rather than
            // crashing the screen.
            List<History> historyList = LitePal.order("id desc").find(History.class);
            recyclerViewAdapter.setData(historyList);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "历史记录初始化数据时出错");
        }

    }


    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {

        /**
         * Null until setData; getItemCount treats null as an empty list.
         */
        private List<History> historyList;

        @NonNull
        @Override
        public RecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_history,
                    parent, false);
            return new RecyclerViewAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerViewAdapter.ViewHolder holder, final int position) {
            // position is final so the click listener below can read the same row later.
            holder.history_filename_tv.setText(historyList.get(position).getName());
            holder.history_duration_tv.setText(formatDuration(historyList.get(position).getDuration()));
            holder.history_date_tv.setText(formatDate(historyList.get(position).getDate()));
            try {
                // A null thumbnail path makes new File throw NullPointerException; the catch lets
                // the row bind its text without an image.
                holder.history_review_iv.setImageURI(Uri.fromFile(new File(historyList.get(position).getThumbnail())));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Each bind installs a fresh listener on the recycled row view, so a click always uses
            // the position this row was last bound to.
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(HistoryActivity.this, VideoPlayerActivity.class);
                    Bundle bundle = new Bundle();
                    // The name and path travel as string extras under the keys fileName and
                    // filePath.
                    bundle.putString("fileName", historyList.get(position).getName());
                    bundle.putString("filePath", historyList.get(position).getPath());
                    intent.putExtras(bundle);
                    HistoryActivity.this.startActivity(intent);
                }
            });

        }

        @Override
        public int getItemCount() {
            return historyList == null ? 0 : historyList.size();
        }

        /**
         * Keeps the caller's list reference and redraws every row.
         */
        public void setData(List<History> historyList) {
            this.historyList = historyList;
            notifyDataSetChanged();
        }

        /**
         * 将时间转化为字符串，其中字符为Eng和Num
         */
        private String formatDate(String date) {

            // Turns the stored yyyy-MM-dd-HH-mm-ss text into yyyy-MM-dd HH:mm by rejoining the
            // first five dash-separated parts and dropping the seconds.
            StringBuilder newDate = new StringBuilder();

            if (date == null || date.isEmpty()) {
                return "";
            }

            String[] dateChunk = date.split("-");

            // Anything not split into exactly six parts is shown as an empty string.
            if (dateChunk.length != 6) {
                return "";
            }

            newDate.append(dateChunk[0]);
            newDate.append("-");
            newDate.append(dateChunk[1]);
            newDate.append("-");
            newDate.append(dateChunk[2]);
            newDate.append(" ");
            newDate.append(dateChunk[3]);
            newDate.append(":");
            newDate.append(dateChunk[4]);

            return newDate.toString();
        }

        private String formatDuration(int duration) {

            // Integer division truncates: 59 gives 0, which is shown as 1 分钟; 125 gives 2 分钟. Zero
            // and negative input also show 1 分钟.
            int x = duration / 60;

            if (x <= 0) {
                return "1 分钟";
            } else {
                return x + " 分钟";
            }

        }


        /**
         * Looks up the row's subviews once per inflated view; view holds the whole row so it can
         * take the click listener.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView history_review_iv;
            TextView history_filename_tv;
            TextView history_date_tv;
            TextView history_duration_tv;

            public ViewHolder(@NonNull View itemView) {
                super(itemView);
                view = itemView;
                history_review_iv = itemView.findViewById(R.id.history_review_iv);
                history_filename_tv = itemView.findViewById(R.id.history_filename_tv);
                history_date_tv = itemView.findViewById(R.id.history_date_tv);
                history_duration_tv = itemView.findViewById(R.id.history_duration_tv);
            }
        }
    }


    /**
     * Lets the layout extend under the status bar while keeping insets stable.
     * FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is required for setStatusBarColor to take effect.
     */
    private void fullScreen(Activity activity) {
        Window window = activity.getWindow();
        View decorView = window.getDecorView();
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must exist before initView calls findViewById.
        setContentView(R.layout.fragment_history);
        fullScreen(this);
        initView();
    }
}

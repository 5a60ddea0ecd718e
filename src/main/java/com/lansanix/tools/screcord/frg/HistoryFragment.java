/*
 * Lists the recording history stored through LitePal in a RecyclerView, highest id first, and
 * swaps to an empty-state frame when no rows exist. onCreateView inflates the layout and attaches
 * the adapter. onResume and onHiddenChanged each reload every History row and hand the list to the
 * adapter. Tapping a row opens VideoPlayerActivity if the recording file exists, and otherwise
 * offers to delete the record. Long-pressing offers to delete the record alone or together with
 * the file. Each deletion removes the database row and the thumbnail file, then drops the item
 * from the adapter's list.
 */
package com.lansanix.tools.screcord.frg;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lansanix.tools.screcord.BaseApplication;
import com.lansanix.tools.screcord.Model.History;
import com.lansanix.tools.screcord.R;
import com.lansanix.tools.screcord.VideoPlayerActivity;

import java.io.File;
import java.util.List;

import org.litepal.LitePal;

public class HistoryFragment extends Fragment {
    private static final String TAG = "HistoryActivity";
    private Toolbar history_tb;
    private RecyclerView history_rv;
    /**
     * Created when the fragment is constructed so the reloads can call setData on it; its list
     * stays null until the first load, and until then getItemCount reports 0.
     */
    private RecyclerViewAdapter recyclerViewAdapter = new RecyclerViewAdapter();
    private FrameLayout history_none_fl;
    /**
     * Application context from the BaseApplication singleton, not the hosting activity; it backs
     * the layout manager, the player intent and the toasts.
     */
    Context mContext = BaseApplication.getInstance();

    /**
     * Must run before any reload, because showNoneOfItemTips dereferences history_none_fl and
     * history_rv.
     */
    private void initView(View rootView) {
        history_tb = rootView.findViewById(R.id.history_tb);
        history_rv = rootView.findViewById(R.id.history_rv);
        history_rv.setLayoutManager(new LinearLayoutManager(mContext));
        history_rv.setAdapter(recyclerViewAdapter);
        history_none_fl = rootView.findViewById(R.id.history_none_fl);
    }

    // 内容延伸到透明状态栏下方
    private void fullScreen(Activity act) {
        Window window = act.getWindow();
        View decorView = window.getDecorView();
        // LAYOUT_FULLSCREEN lets content draw beneath the status bar, and LAYOUT_STABLE keeps the
        // reported insets fixed when bars show or hide.
        int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        decorView.setSystemUiVisibility(option);
        // setStatusBarColor only takes effect while the window draws system bar backgrounds, so
        // this flag is added first.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        try {
            // Returns the row with the largest id first.
            List<History> historyList = LitePal.order("id desc").find(History.class);
            //设置适配器数据
            recyclerViewAdapter.setData(historyList);
            recyclerViewAdapter.notifyDataSetChanged();

            // A null or empty result shows the empty-state frame instead of the list.
            showNoneOfItemTips(historyList == null || historyList.size() <= 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "历史记录初始化数据时出错");
        }
    }

    @Override
    public void onResume() {
        // Repeats the onHiddenChanged reload, so the list is current again when the user returns
        // from the player.
        super.onResume();
        try {
            List<History> historyList = LitePal.order("id desc").find(History.class);
            //设置适配器数据
            recyclerViewAdapter.setData(historyList);
            recyclerViewAdapter.notifyDataSetChanged();

            showNoneOfItemTips(historyList == null || historyList.size() <= 0);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, "历史记录初始化数据时出错");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        initView(rootView);
        return rootView;
    }

    private void showNoneOfItemTips(boolean isShow) {
        // getActivity() is only non-null while the fragment is attached; the visibility changes
        // are posted to that activity's UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isShow) {
                    history_none_fl.setVisibility(View.VISIBLE);
                    history_rv.setVisibility(View.GONE);
                } else {
                    history_none_fl.setVisibility(View.GONE);
                    history_rv.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Holds the list reference passed to setData; removeItem removes entries from that same list.
     */
    private class RecyclerViewAdapter extends RecyclerView.Adapter<RecyclerViewAdapter.ViewHolder> {
        private List<History> historyList;

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recyclerview_history, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.history_filename_tv.setText(historyList.get(position).getName());
            holder.history_duration_tv.setText(formatDuration(historyList.get(position).getDuration()));
            holder.history_date_tv.setText(formatDate(historyList.get(position).getDate()));
            try {
                // The thumbnail path is wrapped as a file URI. Exceptions such as those from a
                // null path are printed, and binding goes on with the text fields already set.
                holder.history_review_iv.setImageURI(Uri.fromFile(new File(historyList.get(position).getThumbnail())));
            } catch (Exception e) {
                e.printStackTrace();
            }


            //设置点击事件
            holder.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 先判断文件是否存在
                    File file = new File(historyList.get(position).getPath());
                    // Launches the player only when the recording still exists on disk; otherwise
                    // it asks whether to drop the stale record.
                    if (file.exists()) {
                        Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                        Bundle bundle = new Bundle();
                        // The player receives the name and path under the extras "fileName" and
                        // "filePath".
                        bundle.putString("fileName", historyList.get(position).getName());
                        bundle.putString("filePath", historyList.get(position).getPath());
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                        alertDialogBuilder.setTitle("视频文件不存在\n是否删除该记录?");
                        alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes the database row first, then the thumbnail, whose result
                                // is ignored, and finally removes the item from the list.
                                LitePal.delete(History.class, historyList.get(position).getId());
                                deleteFile(historyList.get(position).getThumbnail());
                                removeItem(position);
                            }
                        });
                        alertDialogBuilder.setNegativeButton("取消", null).create().show();
                    }
                }
            });

            // Returning true consumes the long press, so no click is delivered after it.
            holder.view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setTitle("删除该记录?");
                    alertDialogBuilder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            LitePal.delete(History.class, historyList.get(position).getId());
                            deleteFile(historyList.get(position).getThumbnail());
                            removeItem(position);
                        }
                    });
                    // The neutral button also deletes the recording file itself.
                    alertDialogBuilder.setNeutralButton("和文件一起", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The database row goes only with the file, so on failure both stay.
                            if (deleteFile(historyList.get(position).getPath())) {
                                LitePal.delete(History.class, historyList.get(position).getId());
                                deleteFile(historyList.get(position).getThumbnail());
                                removeItem(position);
                                Toast.makeText(mContext, "删除成功", Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "删除失败", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                    alertDialogBuilder.setNegativeButton("取消", null).create().show();
                    return true;
                }
            });
        }

        /**
         * Returns true only when the file existed and File.delete succeeded. A missing file gives
         * false, and a null path makes new File throw, which is caught and also gives false.
         */
        private boolean deleteFile(String path) {
            try {
                File file = new File(path);
                if (!file.exists()) {
                    return false;
                }
                return file.delete();
            } catch (Exception ignore) {
                ignore.printStackTrace();
                return false;
            }
        }

        public void removeItem(int position) {
            // The item is removed from the list before any notification, so the counts the adapter
            // sees already match the new size.
            historyList.remove(position);
            notifyDataSetChanged();
            //删除动画
            notifyItemRemoved(position);
            //刷新后续条目的位置
            notifyItemRangeChanged(position, historyList.size());
            // Shows the empty-state frame after the last item is removed.
            if (historyList.size() <= 0) {
                // 当前界面none of items提示
                showNoneOfItemTips(true);
            }
        }

        @Override
        public int getItemCount() {
            // Before the first setData the list is null, and this reports 0 items.
            return historyList == null ? 0 : historyList.size();
        }

        public void setData(List<History> historyList) {
            this.historyList = historyList;
            notifyDataSetChanged();
        }

        /**
         * Expects exactly six hyphen-separated fields and keeps the first five; "a-b-c-d-e-f"
         * becomes "a-b-c d:e". A null or empty string, or any other field count, gives "".
         */
        private String formatDate(String string) {
            StringBuilder date = new StringBuilder();
            if (string == null || string.isEmpty()) {
                return "";
            } else {
                String[] inputSplit = string.split("-");
                if (inputSplit.length != 6) {
                    return "";
                } else {
                    date.append(inputSplit[0]);
                    date.append("-");
                    date.append(inputSplit[1]);
                    date.append("-");
                    date.append(inputSplit[2]);
                    date.append(" ");
                    date.append(inputSplit[3]);
                    date.append(":");
                    date.append(inputSplit[4]);
                }
            }
            return date.toString();
        }

        /**
         * Integer division drops the remainder: 125 gives "2 分钟", and any value below 60,
         * including zero or negative, shows "1 分钟".
         */
        private String formatDuration(int duration) {
            int min = (duration / 60);
            if (min <= 0) {
                return "1 分钟";
            } else
                return min + " 分钟";
        }

        /**
         * Looks up the row's child views once, so each bind reuses them instead of searching the
         * view tree.
         */
        private class ViewHolder extends RecyclerView.ViewHolder {
            View view;
            ImageView history_review_iv;
            TextView history_filename_tv;
            TextView history_duration_tv;
            TextView history_date_tv;

            public ViewHolder(View view) {
                super(view);
                this.view = view;
                history_review_iv = view.findViewById(R.id.history_review_iv);
                history_filename_tv = view.findViewById(R.id.history_filename_tv);
                history_date_tv = view.findViewById(R.id.history_date_tv);
                history_duration_tv = view.findViewById(R.id.history_duration_tv);
            }
        }
    }
}

/*
 * Shows a vertical list of recommended hot words inside a bottom input panel. onCreate must run
 * first: it finds the RecyclerView and loads words from CommentDataManager into the inner
 * HotWordAdapter. Tapping a word passes its WordBean to PushDataEvent.appendContent. show reloads
 * the words when the adapter is still empty, so words that arrive after onCreate can still appear.
 * setHight changes the height only when it differs from the current one, and it hides the list
 * when it does; show then makes the list visible again.
 */
package qsbk.app.common.input;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.growingio.android.sdk.autoburry.VdsAgent;

import java.util.ArrayList;
import java.util.List;

import qsbk.app.R;
import qsbk.app.adapter.base.BaseRecycleAdapter;
import qsbk.app.model.common.input.WordBean;
import qsbk.app.utils.CommentDataManager;

public class HotWordHelper implements BottomViewOperateEvent {
    private HotWordAdapter mAdapter;
    public RecyclerView recyclerView;
    private Context context;
    private EditText editText;
    private int height;
    private PushDataEvent pushDataEvent;


    @Override
    public void inputData(Object object) {
    }

    @Override
    public void onDestory() {

    }


    @Override
    public void onCreate(View content) {
        recyclerView = content.findViewById(R.id.recyclerview_id);
        context = recyclerView.getContext();
        // The adapter starts with an empty list, which setList then replaces with the manager's
        // current words.
        mAdapter = new HotWordAdapter(recyclerView.getContext(),new ArrayList<>());
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        mAdapter.setList(CommentDataManager.getInstance(context).getWords());
        recyclerView.setAdapter(mAdapter);
        mAdapter.setOnCLickListener(new BaseRecycleAdapter.OnRecycleViewClickListener() {
            @Override
            public void onClick(View view, int position) {
                WordBean bean = mAdapter.getItem(position);
                if (pushDataEvent != null) {
                    pushDataEvent.appendContent(bean);
                }
            }
        });
    }

    @Override
    public void show() {
        setHight(height);
        // Reloads only when the list is empty; a list that already has words is not refreshed
        // here.
        if (mAdapter != null && mAdapter.getItemCount()<=0){
            mAdapter.setList(CommentDataManager.getInstance(context).getWords());
            mAdapter.notifyDataSetChanged();
        }
        // Changes visibility only when needed, which avoids an extra layout pass on repeated show
        // calls.
        if (recyclerView.getVisibility()!=View.VISIBLE) {
            recyclerView.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(recyclerView, View.VISIBLE);
            recyclerView.requestLayout();
        }
    }

    @Override
    public void hide() {
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        recyclerView.requestLayout();

    }


    @Override
    public boolean isShowing() {
        return recyclerView!=null && recyclerView.getVisibility()==View.VISIBLE;
    }

    @Override
    public void setHight(int height) {
        ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        if (params == null){
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Returns early when the height is unchanged. Example: setHight(600) on WRAP_CONTENT (-2)
        // params sets 600, hides the list and stores 600. The setHight(600) inside the next show
        // then returns here, and show makes the list visible.
        if (params.height == height) {
            return;
        }
        // Writes the height into the params object the view already holds, then hides the list;
        // show is what makes it visible at the new height.
        params.height = height;
        recyclerView.setVisibility(View.GONE);
        VdsAgent.onSetViewVisibility(recyclerView, View.GONE);
        recyclerView.requestLayout();
        // The height is stored only when it changes, because the early return above skips this
        // line.
        this.height = height;
    }

    @Override
    public void setPushDataEvent(PushDataEvent pushDataEvent) {
        this.pushDataEvent = pushDataEvent;
    }

    @Override
    public boolean canViewScrollVertical() {
        // Reports vertical scrolling whenever the list is visible, whatever its length.
        return recyclerView != null && recyclerView.getVisibility() == View.VISIBLE;
    }

    /**
     * An inner class, so it can use the outer recyclerView's context for inflating items.
     */
    public class HotWordAdapter extends BaseRecycleAdapter<WordBean>{
        public HotWordAdapter(Context context, List<WordBean> mData) {
            super(context, mData);
        }

        @Override
        protected View getItemLayout() {
            new TextView(recyclerView.getContext());
            // Inflating with a null parent means the root element's layout attributes from the XML
            // are not applied as LayoutParams.
            return LayoutInflater.from(recyclerView.getContext()).inflate(R.layout.recommend_word_item_layout,null);
        }

        @Override
        protected void bindData(BaseRecycleHolder holder, final int position, WordBean data) {
            TextView tv = (TextView)holder.findView(R.id.content_id);
            View divide_id = holder.findView(R.id.divide_id);
            tv.setText(data.c);
            // The divider is made visible again on every bind, because a recycled holder may have
            // been the last row before.
            divide_id.setVisibility(View.VISIBLE);
            VdsAgent.onSetViewVisibility(divide_id, View.VISIBLE);
            // Only the last row hides its divider. With 5 words, position 4 has no divider line
            // below it.
            if (position == getItemCount() - 1){
                divide_id = holder.findView(R.id.divide_id);
                divide_id.setVisibility(View.GONE);
                VdsAgent.onSetViewVisibility(divide_id, View.GONE);
            }
            tv.requestLayout();
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VdsAgent.onClick(this, view);
                    // Passes the position captured at bind time to the base adapter's
                    // setClickEvent.
                    setClickEvent(view,position);
                }
            });
        }
    }

}

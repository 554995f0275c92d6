/*
 * RecyclerView adapter over a list of T: subclasses give the item layout id and bind each holder;
 * item clicks and long clicks go to the listeners set here.
 */
package top.maxim.im.common.view.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<BaseViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(RecyclerView parent, View view, int position, long id);
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(RecyclerView parent, View view, int position, long id);
    }

    protected final Context mContext;

    /**
     * The adapter keeps its own list. replaceList copies the items in, so later changes to the
     * caller's list show only after another replaceList.
     */
    private final List<T> mList = new ArrayList<>();

    /**
     * Recorded on attach and handed to the click listeners as their parent argument.
     */
    private RecyclerView mRecyclerView;

    private OnItemClickListener mOnItemClickListener;

    private OnItemLongClickListener mOnItemLongClickListener;

    public BaseRecyclerAdapter(Context context) {
        mContext = context;
    }

    /**
     * Returns the layout resource id that onCreateViewHolder inflates for the given view type.
     */
    protected abstract int onCreateViewById(int viewType);

    protected abstract void onBindHolder(BaseViewHolder holder, int position);

    public T getItem(int position) {
        // Out-of-range positions return null instead of throwing. For example, -1 or
        // getItemCount() gives null.
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    /**
     * Replaces all items; null empties the list.
     */
    public void replaceList(List<T> list) {
        mList.clear();
        if (list != null) {
            mList.addAll(list);
        }
        // This always signals a full data change, so every visible row is rebound, even when few
        // items differ.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        mOnItemLongClickListener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        mRecyclerView = recyclerView;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent, without attaching, gives the view the parent's layout params
        // while leaving RecyclerView to add it itself.
        View view = LayoutInflater.from(mContext).inflate(onCreateViewById(viewType), parent, false);
        BaseViewHolder holder = new BaseViewHolder(view);
        view.setOnClickListener(v -> {
            // The position is read at click time rather than bind time, so it stays correct after
            // inserts or moves. NO_POSITION, for example during removal, is ignored.
            int position = holder.getBindingAdapterPosition();
            if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION) {
                // getItemId is not overridden here, so unless a subclass overrides it, the id
                // passed is RecyclerView.NO_ID.
                mOnItemClickListener.onItemClick(mRecyclerView, v, position, getItemId(position));
            }
        });
        view.setOnLongClickListener(v -> {
            int position = holder.getBindingAdapterPosition();
            // With no listener or no position, this returns false, so the long press is not
            // consumed. Otherwise it returns the listener's own answer.
            return mOnItemLongClickListener != null && position != RecyclerView.NO_POSITION
                    && mOnItemLongClickListener.onItemLongClick(mRecyclerView, v, position, getItemId(position));
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        onBindHolder(holder, position);
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
}

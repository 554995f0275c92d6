/*
 * View holder that caches the child views looked up by id.
 */
package top.maxim.im.common.view.recyclerview;

import android.util.SparseArray;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Cache of child views keyed by view id, one per holder, so repeated binds skip the tree
     * search.
     */
    private final SparseArray<View> mViews = new SparseArray<>();

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    public View findViewById(int id) {
        View view = mViews.get(id);
        // An id absent from the item layout stores null. That id is therefore looked up again, and
        // returns null, on every call.
        if (view == null) {
            view = itemView.findViewById(id);
            mViews.put(id, view);
        }
        return view;
    }
}

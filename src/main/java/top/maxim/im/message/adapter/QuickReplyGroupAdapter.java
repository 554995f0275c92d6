/*
 * Lists quick reply groups, each with a count looked up by group id, and highlights the row whose
 * id equals the selected id. Both setters replace their state and rebind the whole list.
 */
package top.maxim.im.message.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import java.util.Collections;
import java.util.Map;

import top.maxim.im.R;
import top.maxim.im.common.view.recyclerview.BaseRecyclerAdapter;
import top.maxim.im.common.view.recyclerview.BaseViewHolder;
import top.maxim.im.message.bean.QuickReplyGroup;

public class QuickReplyGroupAdapter extends BaseRecyclerAdapter<QuickReplyGroup> {

    /**
     * Maps group id to count and is never null; setCountMap turns null into an empty map.
     */
    private Map<String, Integer> mCountMap = Collections.emptyMap();
    private String mSelectedGroupId;

    public QuickReplyGroupAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onCreateViewById(int viewType) {
        return R.layout.item_group;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        QuickReplyGroup group = getItem(position);
        if (group == null) {
            return;
        }

        TextView txtTitle = (TextView) holder.findViewById(R.id.txtTitle);
        TextView txtCount = (TextView) holder.findViewById(R.id.txtCount);
        View viewSelectMask = holder.findViewById(R.id.viewSelectMask);

        txtTitle.setText(group.getName());
        // Ids missing from the map show 0; with {"g1": 3}, group g1 shows 3 and group g2 shows 0.
        int count = mCountMap.containsKey(group.getId()) ? mCountMap.get(group.getId()) : 0;
        txtCount.setText(String.valueOf(count));

        // TextUtils.equals treats two nulls as equal, so with no selected id a group whose id is
        // null is still highlighted.
        boolean selected = TextUtils.equals(mSelectedGroupId, group.getId());
        holder.itemView.setBackgroundColor(holder.itemView.getResources().getColor(selected ? R.color.grey_white : R.color.grey_f0));
        // INVISIBLE rather than GONE keeps the mask's space in the layout, so rows do not shift
        // when the selection changes.
        viewSelectMask.setVisibility(selected ? View.VISIBLE : View.INVISIBLE);
    }

    public void setCountMap(Map<String, Integer> countMap) {
        // The given map is stored by reference, so the caller's later changes show up at the next
        // rebind.
        this.mCountMap = countMap == null ? Collections.emptyMap() : countMap;
        notifyDataSetChanged();
    }

    public void setSelectedGroupId(String selectedGroupId) {
        this.mSelectedGroupId = selectedGroupId;
        notifyDataSetChanged();
    }
}

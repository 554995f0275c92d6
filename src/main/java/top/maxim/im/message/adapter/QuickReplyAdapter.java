/*
 * Binds QuickReply items to item_quick_reply rows and shows only each reply's content text.
 */
package top.maxim.im.message.adapter;

import android.content.Context;
import android.widget.TextView;

import top.maxim.im.R;
import top.maxim.im.common.view.recyclerview.BaseRecyclerAdapter;
import top.maxim.im.common.view.recyclerview.BaseViewHolder;
import top.maxim.im.message.bean.QuickReply;

public class QuickReplyAdapter extends BaseRecyclerAdapter<QuickReply> {

    public QuickReplyAdapter(Context context) {
        super(context);
    }

    @Override
    protected int onCreateViewById(int viewType) {
        return R.layout.item_quick_reply;
    }

    @Override
    protected void onBindHolder(BaseViewHolder holder, int position) {
        QuickReply quickReply = getItem(position);
        // A null item returns without touching the row, so a recycled view keeps whatever text it
        // last showed.
        if (quickReply == null) {
            return;
        }
        TextView txtContent = (TextView) holder.findViewById(R.id.txtContent);
        txtContent.setText(quickReply.getContent());
    }
}

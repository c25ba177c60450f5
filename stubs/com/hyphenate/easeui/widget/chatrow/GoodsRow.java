// Stand-in for EaseUI's GoodsRow (not served): a goods message's row shows the goods' name.
package com.hyphenate.easeui.widget.chatrow;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.Goods;

public class GoodsRow extends EaseChatRow {

    public GoodsRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
        super(context, message, position, adapter);
        TextView name = new TextView(context);
        name.setText("商品：" + Goods.goods(message).name);
        addView(name);
    }
}

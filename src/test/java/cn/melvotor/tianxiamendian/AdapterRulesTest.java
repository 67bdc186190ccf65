/*
 * Checks what three list adapters show for missing values, type and status labels, and star
 * counts. Each test parses JSON with Gson into entity lists, builds the adapter, and calls getView
 * directly with a fresh ListView as parent. Later rows are given the previous row as convertView,
 * so a recycled row must overwrite every field that the earlier entry set.
 */
package cn.melvotor.tianxiamendian;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.melvotor.tianxiamendian.adpter.OrderCommentAdapter;
import cn.melvotor.tianxiamendian.adpter.OrderListAdapter;
import cn.melvotor.tianxiamendian.adpter.TakeInAdapter;
import cn.melvotor.tianxiamendian.entity.OrderComment;
import cn.melvotor.tianxiamendian.entity.OrderModel;
import cn.melvotor.tianxiamendian.entity.TakeInOrder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

import org.junit.Test;

/** The adapters' rules for missing values, labels and stars on entities parsed as the app does. */
public class AdapterRulesTest extends AppTestBase {

    /** Null time shows "现在", null type text "无", type 3 its interval, and each status its label. */
    @Test
    public void orderListRows() {
        // The JSON uses single quotes and unquoted names, which Gson's lenient reading in fromJson
        // accepts. Fields left out, such as intervalUnit in entries 1 and 3, stay null.
        List<OrderModel> orders = parse("[{id:'1',type:1,status:60,createTime:null,typeValue:null},"
                + "{id:'2',type:3,status:80,createTime:'2020-06-18 08:00',typeValue:'门头清洗',intervalUnit:'每月'},"
                + "{id:'3',type:2,status:30,typeValue:'门头维修'}]", new TypeToken<List<OrderModel>>() {});
        OrderListAdapter adapter = new OrderListAdapter(orders, app(), new BitmapUtils(app()));
        // A null convertView makes the adapter inflate a fresh row.
        View row = row(adapter, 0, null);
        assertEquals("现在", text(row, R.id.time));
        assertEquals("无", text(row, R.id.content));
        assertEquals("待评价", text(row, R.id.textStatus));
        // Passing the previous row checks that recycling replaces the time, content and status set
        // for entry 1.
        row = row(adapter, 1, row);
        assertEquals("2020-06-18 08:00", text(row, R.id.time));
        // For type 3, the expected text is not typeValue as given but text that ends with its
        // interval unit.
        assertEquals("清洗门头每月", text(row, R.id.content));
        assertEquals("待服务", text(row, R.id.textStatus));
        row = row(adapter, 2, row);
        assertEquals("门头维修", text(row, R.id.content));
        assertEquals("待报价", text(row, R.id.textStatus));
    }

    /** A null or empty name shows "匿名"; 0 to 4 stars hide the rest, 5 shows all, also on a recycled row. */
    @Test
    public void commentRowsNamesAndStars() {
        // Covers a null name, an empty name, and star counts of 0, 4 and 5.
        List<OrderComment> comments = parse("[{wechatUserName:null,commentStar:0},{wechatUserName:'',commentStar:4},"
                + "{wechatUserName:'周老板',commentStar:5,comment:'好'}]", new TypeToken<List<OrderComment>>() {});
        OrderCommentAdapter adapter = new OrderCommentAdapter(app(), comments, new BitmapUtils(app()));
        View row = row(adapter, 0, null);
        assertEquals("匿名", text(row, R.id.customerName));
        // Each character stands for one star, where 1 means visible; with 0 stars, none shows.
        assertEquals("00000", stars(row));
        row = row(adapter, 1, row);
        assertEquals("匿名", text(row, R.id.customerName));
        assertEquals("11110", stars(row));
        row = row(adapter, 2, row);
        assertEquals("周老板", text(row, R.id.customerName));
        assertEquals("好", text(row, R.id.evaluationDesc));
        // After a row with four stars is recycled, the fifth star must become visible again.
        assertEquals("11111", stars(row));
    }

    /** Header rows show null totals as "0"; item rows prefix the price with "￥" and show nulls as "". */
    @Test
    public void takeInHeaderAndItemRows() {
        // A type 0 entry is a header holding monthly totals, and type 1 entries are items. The
        // last item has no price or address, so those must read as empty.
        List<TakeInOrder> rows = parse("[{type:0,monthPrice:null,cleanPrice:150,repairPrice:null},"
                + "{type:1,orderId:'1006',takeTime:null,takeInAddress:'上海',takeInPrice:150},{type:1,orderId:'2006'}]",
                new TypeToken<List<TakeInOrder>>() {});
        TakeInAdapter adapter = new TakeInAdapter(app(), rows);
        View header = row(adapter, 0, null);
        assertEquals("0", text(header, R.id.monthAll));
        assertEquals("150", text(header, R.id.cleanMonthAll));
        assertEquals("0", text(header, R.id.repairMonthAll));
        // Passes null instead of the header row, because a header view is not reused for an item.
        // The two items then recycle each other.
        View item = row(adapter, 1, null);
        assertEquals("1006", text(item, R.id.takeOrderId));
        assertEquals("", text(item, R.id.takeTime));
        assertEquals("￥150", text(item, R.id.takePrice));
        assertEquals("上海", text(item, R.id.takeAddress));
        item = row(adapter, 2, item);
        // The row just recycled showed a price and an address, so both must be cleared, not left
        // over.
        assertEquals("", text(item, R.id.takePrice));
        assertEquals("", text(item, R.id.takeAddress));
    }

    private static <T> T parse(String json, TypeToken<T> type) {
        // The TypeToken keeps the generic list type, which a plain Class cannot carry.
        return new Gson().fromJson(json, type.getType());
    }

    private static View row(BaseAdapter adapter, int position, View convertView) {
        // A new ListView is made as parent on each call; it only stands as the parent for
        // inflation.
        return adapter.getView(position, convertView, new ListView(app()));
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String stars(View row) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.starOne, R.id.starTwo, R.id.starThree, R.id.starFour, R.id.starFive}) {
            // Visible gives 1 and any other state gives 0, in star order from one to five. Four
            // stars give "11110".
            s.append(row.findViewById(id).getVisibility() == View.VISIBLE ? '1' : '0');
        }
        return s.toString();
    }
}

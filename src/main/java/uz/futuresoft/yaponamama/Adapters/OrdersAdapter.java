/*
 * Supplies rows for a list of orders, each showing the order number, formatted date, a localized
 * status label and the formatted total. getView reuses a recycled row when it is given one. The
 * row's four text views are kept in a ViewHolder stored as the row's tag, so findViewById runs
 * only when a row is first inflated. getStatusText turns status codes into strings.
 */
package uz.futuresoft.yaponamama.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import uz.futuresoft.yaponamama.Models.Orders;
import uz.futuresoft.yaponamama.R;
import uz.futuresoft.yaponamama.Utils.AndroidUtilities;

public class OrdersAdapter extends BaseAdapter {
    private final Context context;
    private final List<Orders> values;

    public OrdersAdapter(Context context, List<Orders> values) {
        this.context = context;
        this.values = values;
    }

    @Override
    public int getCount() {
        return values.size();
    }

    @Override
    public Object getItem(int position) {
        return values.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so the ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView = convertView;

        ViewHolder holder;

        // A null convertView means no recycled row is offered, so one is inflated and given a
        // fresh holder. Otherwise the tag set on an earlier call is reused.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.order_item, null);

            holder = new ViewHolder();
            holder.number = rowView.findViewById(R.id.number);
            holder.date = rowView.findViewById(R.id.date);
            holder.status = rowView.findViewById(R.id.status);
            holder.total = rowView.findViewById(R.id.total);

            rowView.setTag(holder);
        } else {
            holder = (ViewHolder) rowView.getTag();
        }

        Orders order = values.get(position);

        // The sid is prefixed with '#', so sid "125" shows as "#125".
        holder.number.setText("#" + order.getSid());
        holder.date.setText(AndroidUtilities.getFormattedDate(order.getDate()));
        holder.status.setText( this.getStatusText(order.getStatus()) );
        // The total is stored as text and parsed here; for example, "36000" becomes 36000.0 before
        // formatting. Double.parseDouble throws NumberFormatException for text it cannot read and
        // NullPointerException for null.
        holder.total.setText(AndroidUtilities.getFormattedPrice(Double.parseDouble(order.getTotal())));

        return rowView;
    }

    /**
     * Codes "1" to "9" map to their own strings, and every other value, "0" included, gets
     * state_0, and so does a null id.
     */
    private String getStatusText(String id) {
        String text = "";

        // A switch on a null String throws NullPointerException, so null is first turned into "",
        // which falls to the default case.
        switch (id != null ? id : "") {
            case "1":
                text = this.context.getResources().getString(R.string.state_1);
                break;
            case "2":
                text = this.context.getResources().getString(R.string.state_2);
                break;
            case "3":
                text = this.context.getResources().getString(R.string.state_3);
                break;
            case "4":
                text = this.context.getResources().getString(R.string.state_4);
                break;
            case "5":
                text = this.context.getResources().getString(R.string.state_5);
                break;
            case "6":
                text = this.context.getResources().getString(R.string.state_6);
                break;
            case "7":
                text = this.context.getResources().getString(R.string.state_7);
                break;
            case "8":
                text = this.context.getResources().getString(R.string.state_8);
                break;
            case "9":
                text = this.context.getResources().getString(R.string.state_9);
                break;
            default:
                text = this.context.getResources().getString(R.string.state_0);
                break;
        }

        return text;
    }

    private class ViewHolder {
        TextView number;
        TextView date;
        TextView status;
        TextView total;
    }
}

/*
 * Lists the server screen's clients. The constructor copies the non-null entries of the given
 * array into its own list, and getView fills one pos_server_row per entry with the name, remote
 * address, login time and last sent and received text.
 */
package com.taldavik.accapp;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class ServerAdapter extends BaseAdapter {

    private ServerActivity act;
    /**
     * Filled once in the constructor; changes to the array afterwards are not seen, and a new
     * adapter is needed to show them.
     */
    private ArrayList<ServerActivity.TClient> row = new ArrayList<>();

    // The host's slots as they are now: empty slots (null) are left out.
    public ServerAdapter(ServerActivity activity, ListView list, ServerActivity.TClient[] clients) {
        act = activity;
        try {
            if (clients != null)
                for (ServerActivity.TClient c : clients)
                    if (c != null)
                        row.add(c);
        } catch (Exception e) {
            Global.addError("1611", e);
        }
    }

    public int getCount() {
        return row.size();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if (convertView == null)
                convertView = act.getLayoutInflater().inflate(R.layout.pos_server_row, null);
            ServerActivity.TClient c = row.get(position);
            ((TextView) convertView.findViewById(R.id.textName)).setText(c.login ? c.name : "-");
            ((TextView) convertView.findViewById(R.id.textServer)).setText(c.socket.getInetAddress().getHostAddress());
            ((TextView) convertView.findViewById(R.id.textLogin)).setText(Global.getLang(R.string.login) + ": " + c.dateLogin);
            ((TextView) convertView.findViewById(R.id.textSend)).setText("> " + c.lastSend);
            ((TextView) convertView.findViewById(R.id.textReceive)).setText("< " + c.lastReceive);
            // Set on every call, not only at inflation, because recycled rows change position:
            // even rows white, odd rows the default row colour.
            convertView.setBackgroundColor((position % 2) == 0 ? Color.WHITE : Global.getRowDefaultColor());
        } catch (Exception e) {
            Global.addError("1612", e);
        }
        return convertView;
    }
}

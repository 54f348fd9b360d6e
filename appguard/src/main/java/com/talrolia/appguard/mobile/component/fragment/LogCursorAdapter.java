/*
 * List adapter over a log cursor that shows rows in reverse cursor order. Each row gets an icon
 * chosen by message type, a formatted date, a tag and the message text. Column indexes are looked
 * up once in the constructor and reused for every bound row.
 */
package com.talrolia.appguard.mobile.component.fragment;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.talrolia.appguard.mobile.R;
import com.talrolia.appguard.monitor.log.Message;

import java.text.DateFormat;
import java.util.Date;

final class LogCursorAdapter extends ResourceCursorAdapter {
    /**
     * Indexes come from the first cursor, and getColumnIndex gives -1 for a missing column. Any
     * later cursor must keep the same column layout for these indexes to stay valid.
     */
    private int typeColumn;
    private int dateColumn;
    private int tagColumn;
    private int messageColumn;

    final LogFragment fragment;

    LogCursorAdapter(LogFragment fragment, Context context, int layout, Cursor cursor) {
        super(context, layout, cursor);
        this.fragment = fragment;
        typeColumn = cursor.getColumnIndex("type");
        dateColumn = cursor.getColumnIndex("date");
        tagColumn = cursor.getColumnIndex("tag");
        messageColumn = cursor.getColumnIndex("message");
    }

    /**
     * Maps list position to cursor row from the end: with 5 rows, position 0 binds row 4 and
     * position 4 binds row 0.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // reverse position and get view
        return super.getView(getCount() - position - 1, view, viewGroup);
    }

    /**
     * valueOf needs the stored type text to match a Message.Type constant name exactly, or it
     * throws IllegalArgumentException. The date column is read as milliseconds since the epoch.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // fetch elements
        Message.Type type = Message.Type.valueOf(cursor.getString(typeColumn));
        Date date = new Date(cursor.getLong(dateColumn));
        String tag = cursor.getString(tagColumn);
        String message = cursor.getString(messageColumn);

        // set icon
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        // ERROR and DENY share the error icon, while DEBUG and any other type fall back to the
        // info icon.
        switch (type) {
            case WARNING:
                icon.setImageResource(R.drawable.icon_warn);
                break;
            case ERROR:
                icon.setImageResource(R.drawable.icon_error);
                break;
            case DEBUG:
                icon.setImageResource(R.drawable.icon_info);
                break;
            case ALLOW:
                icon.setImageResource(R.drawable.icon_ok);
                break;
            case DENY:
                icon.setImageResource(R.drawable.icon_error);
                break;
            default:
                icon.setImageResource(R.drawable.icon_info);
                break;
        }

        // set elements
        ((TextView) view.findViewById(R.id.date)).setText(DateFormat.getInstance()
                .format(date));
        ((TextView) view.findViewById(R.id.tag)).setText(tag);
        ((TextView) view.findViewById(R.id.message)).setText(message);
    }
}

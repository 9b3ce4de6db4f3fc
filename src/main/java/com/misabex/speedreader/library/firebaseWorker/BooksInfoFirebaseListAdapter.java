/*
 * Shows an array of BookInfo from this package in the same row layout as the local book list,
 * filling name, author and length synchronously in getView. A recycled row reuses the
 * ViewSubjectHolder stored as its tag, so child views are looked up only once per inflated row.
 */
package com.misabex.speedreader.library.firebaseWorker;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misabex.speedreader.R;

public class BooksInfoFirebaseListAdapter extends ArrayAdapter<BookInfo> {

    private final Activity context;
    private final BookInfo[] values;

    public BooksInfoFirebaseListAdapter(Activity context, BookInfo[] bookInfos) {
        super(context, R.layout.books_list_row, bookInfos);

        this.context = context;
        values = bookInfos;
    }

    @Override
    public int getCount() {
        return values.length;
    }

    @Override
    public BookInfo getItem(int position) {
        return values[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the array index, not a value taken from the book.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a new row is inflated and given a holder; later calls reuse it through getTag.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.books_list_row, null);

            final ViewSubjectHolder viewHolder = new ViewSubjectHolder();
            viewHolder.bookName = (TextView) view.findViewById(R.id.book_name);
            viewHolder.authorName = (TextView) view.findViewById(R.id.book_author);
            viewHolder.pageCount =(TextView) view.findViewById(R.id.book_pages);
            view.setTag(viewHolder);
        }

        final ViewSubjectHolder holder = (ViewSubjectHolder) view.getTag();
        holder.bookName.setText(values[position].getName());
        holder.authorName.setText(values[position].getAuthor());
        // Appending an empty string converts the length value to its text form before setText.
        holder.pageCount.setText(values[position].getLenght() + "");


        return view;
    }

    public static class ViewSubjectHolder {
        public TextView bookName;
        public TextView authorName;
        public TextView pageCount;
    }
}

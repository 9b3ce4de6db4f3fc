/*
 * Lists an array of BookInfo rows, setting each book's name and author at once and filling a
 * "position / word count" label later from a background task. getView reuses the ViewSubjectHolder
 * kept as a recycled row's tag, stores the row's current position in it, and starts a
 * WordCountTask. The task loads the book through Text.newInstance off the main thread. On the main
 * thread it then writes the label only while the holder still carries the position it was started
 * for.
 */
package com.misabex.speedreader.library.adapters;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.misabex.speedreader.R;
import com.misabex.speedreader.library.textWorker.BookInfo;
import com.misabex.speedreader.library.textWorker.Text;

public class BooksListAdapter extends ArrayAdapter<BookInfo> {

    /**
     * Used only to get the LayoutInflater for new rows.
     */
    private final Activity context;
    /**
     * The same array handed to the superclass; getCount and getItem read it directly.
     */
    private final BookInfo[] values;

    public BooksListAdapter(Activity context, BookInfo[] bookInfos) {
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
        // The id is the array index, so ids follow array order rather than the book itself.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a new row needs inflating and its child views looking up; a recycled row already
        // carries its holder as the tag.
        if (view == null) {
            LayoutInflater inflator = context.getLayoutInflater();
            view = inflator.inflate(R.layout.books_list_row, null);

            final ViewSubjectHolder viewHolder = new ViewSubjectHolder();
            viewHolder.bookName = (TextView) view.findViewById(R.id.book_name);
            viewHolder.authorName = (TextView) view.findViewById(R.id.book_author);
            viewHolder.pageCount = (TextView) view.findViewById(R.id.book_pages);
            view.setTag(viewHolder);
        }

        final ViewSubjectHolder holder = (ViewSubjectHolder) view.getTag();
        // Stored so a pending task can tell whether this row still shows the book it was counting.
        holder.position = position;
        holder.bookName.setText(values[position].getName());
        holder.authorName.setText(values[position].getAuthor());

        // Word count is loaded in the background, for a recycled row too, as it shows another book
        new WordCountTask(position, holder).execute();

        return view;
    }

    /**
     * An inner, non-static class, so the task reads the adapter's values array and getContext().
     */
    class WordCountTask extends AsyncTask<Void, Void, Void> {

        int position;
        ViewSubjectHolder holder;
        /**
         * Stays 0 when loading fails, so the label then reads, for example, "1 / 0".
         */
        int wordCount;

        public WordCountTask(int position, ViewSubjectHolder holder) {
            this.position = position;
            this.holder = holder;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Any exception is printed and leaves wordCount at 0, so the label is still
                // written.
                wordCount = Text.newInstance(getContext(), values[position].getName()).getWords().length;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The saved position is shown one-based, so a position of 0 in a 500-word book reads
            // "1 / 500".
            super.onPostExecute(result);

            // Skipped when the row has been recycled for another book in the meantime
            if (holder.position == position)
                holder.pageCount.setText((values[position].getCurrentPosition() + 1) + " / " + wordCount);
        }
    }

    /**
     * Caches a row's child views, plus the last position the row was bound to.
     */
    static class ViewSubjectHolder {
        protected TextView bookName;
        protected TextView authorName;
        protected TextView pageCount;
        protected int position;
    }
}

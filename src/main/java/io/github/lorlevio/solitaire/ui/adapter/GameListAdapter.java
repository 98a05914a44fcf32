/*
 * Binds a list of GameRecord entries to item_game rows, reusing inflated rows through a ViewHolder
 * kept in each row's tag. Each row shows a short id, best time, best score, best moves and a
 * relative date. Its play button reports the row position to the OnPlayListener given at
 * construction. Rows are laid out right to left when the default language is Persian.
 */
package io.github.lorlevio.solitaire.ui.adapter;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;

import io.github.lorlevio.solitaire.R;
import io.github.lorlevio.solitaire.db.GameRecord;
import io.github.lorlevio.solitaire.assets.DurationFormatKt;

import java.util.List;
import java.util.Locale;

/**
 * ArrayAdapter for game list
 */
public class GameListAdapter extends ArrayAdapter<GameRecord> {
    OnPlayListener listener;

    public GameListAdapter(Context context, List<GameRecord> records, OnPlayListener listener) {
        super(context, R.layout.item_game, records);
        this.listener = listener;
    }

    private void onPlayClicked(int position, View view) {
        this.listener.onPlay(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final GameRecord record = getItem(position);
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_game, parent, false);
            holder.nameView = convertView.findViewById(R.id.name);
            holder.bestTimeView = convertView.findViewById(R.id.best_time);
            holder.bestScoreView = convertView.findViewById(R.id.best_score);
            holder.bestMovesView = convertView.findViewById(R.id.best_moves);
            holder.dateView = convertView.findViewById(R.id.date);
            holder.playButton = convertView.findViewById(R.id.play);
            convertView.setTag(holder);
        } else {
            // A recycled row keeps the holder set when it was first inflated, so the findViewById
            // lookups run once per row view.
            holder = (ViewHolder) convertView.getTag();
        }
        int bestTime = record.getBestTime(), bestScore = record.getBestScore(), bestMoves = record.getBestMoves();
        // Takes characters 1 through 8 of the id, eight in all; the id must be at least 9
        // characters long or substring throws.
        holder.nameView.setText(record.getGameId().substring(1, 9));
        boolean isPersian = Locale.getDefault().getLanguage().equals("fa");
        // INHERIT rather than LTR is used otherwise, so a recycled row that was RTL goes back to
        // the parent's direction.
        convertView.setLayoutDirection(isPersian ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_INHERIT);
        holder.nameView.setGravity(isPersian ? Gravity.END : Gravity.START);
        // Zero or negative values show "---". The long cast keeps seconds × 1000 from overflowing
        // int, which would happen above 2,147,483 seconds; for example, 90 becomes 90000 ms.
        holder.bestTimeView.setText(bestTime > 0 ? DurationFormatKt.formatDuration((long) bestTime * 1000) : "---");
        holder.bestScoreView.setText(bestScore > 0 ? String.format("%d", bestScore) : "---");
        holder.bestMovesView.setText(bestMoves > 0 ? String.format("%d", bestMoves) : "---");
        // Record time is in seconds; cast to long before scaling to milliseconds for the same
        // overflow reason. The text is relative to now ("5 minutes ago") in the default locale.
        holder.dateView.setText(DateUtils.getRelativeTimeSpanString((long) record.getTime() * 1000).toString());
        // A new listener is set on every bind, so a recycled button reports its current position,
        // not the one it was first bound to.
        holder.playButton.setOnClickListener(v -> this.onPlayClicked(position, v));
        return convertView;
    }

    public interface OnPlayListener {
        void onPlay(int position);
    }

    private static class ViewHolder {
        TextView nameView;
        TextView bestTimeView;
        TextView bestScoreView;
        TextView bestMovesView;
        TextView dateView;
        MaterialButton playButton;
    }
}

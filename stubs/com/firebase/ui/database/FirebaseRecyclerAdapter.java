// Stand-in for FirebaseUI's FirebaseRecyclerAdapter (com.firebaseui:firebase-ui-database, whose AAR can't
// resolve here): while listening, its items are the query's children, in query order, kept current.
package com.firebase.ui.database;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final FirebaseRecyclerOptions<T> options;
    private List<DataSnapshot> snapshots = new ArrayList<>();
    private final ValueEventListener listener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            List<DataSnapshot> children = new ArrayList<>();
            for (DataSnapshot child : snapshot.getChildren()) {
                children.add(child);
            }
            snapshots = children;
            notifyDataSetChanged();
        }

        @Override
        public void onCancelled(DatabaseError error) {
        }
    };

    public FirebaseRecyclerAdapter(FirebaseRecyclerOptions<T> options) {
        this.options = options;
    }

    /**
     * Each call adds one more registration, unlike FirebaseUI's adapter, which ignores a start
     * while it is already listening.
     */
    public void startListening() {
        options.query.addValueEventListener(listener);
    }

    /** Stops following the query and empties the list. */
    public void stopListening() {
        options.query.removeEventListener(listener);
        snapshots = new ArrayList<>();
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        return options.parser.parseSnapshot(snapshots.get(position));
    }

    @Override
    public int getItemCount() {
        return snapshots.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, getItem(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);
}

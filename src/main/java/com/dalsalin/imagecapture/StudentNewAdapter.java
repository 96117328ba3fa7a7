/*
 * Binds each StudentPojoModel to a row that shows the name and up to four circular photos, and
 * filters those rows by a search string. The full list comes from the activity by reference and
 * also starts out as the displayed list. A filter pass swaps only the displayed list, which also
 * backs getItemCount and the lookups on click. Row taps and new filtered sizes go back through the
 * two listener interfaces the activity implements.
 */
package com.dalsalin.imagecapture;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class StudentNewAdapter extends RecyclerView.Adapter<StudentNewAdapter.MyStudentViewHolder> implements Filterable {
    private Context context;
    private List<StudentPojoModel> contactList;
    /**
     * The rows actually shown. It is the same object as contactList until publishResults replaces
     * it, and an empty query sets it back to contactList.
     */
    private List<StudentPojoModel> contactListFiltered;
    private StudentAdapterListener listener;
    private StudentAdapterSizeListener sizeListener;

    public StudentNewAdapter(Context context, List<StudentPojoModel> contactList, StudentAdapterListener listener, StudentAdapterSizeListener sizeListener) {
        this.context = context;
        this.listener = listener;
        this.contactList = contactList;
        // Because both fields share one reference, refills of the activity's list appear on
        // notifyDataSetChanged without any filtering.
        this.contactListFiltered = contactList;
        this.sizeListener = sizeListener;
    }

    @Override
    public StudentNewAdapter.MyStudentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.student_row_item, parent, false);

        return new MyStudentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final StudentNewAdapter.MyStudentViewHolder holder, int position) {
        // The position indexes the filtered list, matching getItemCount.
        StudentPojoModel model = contactListFiltered.get(position);
        holder.tv_mesage.setText(model.getName());

        // A missing (null) photo, or a string of five characters or fewer, gets the default profile
        // image, and longer ones load through Picasso with a circle crop.
        if (model.getFather_photo() != null && model.getFather_photo().length() > 5) {
            try {
                Picasso.with(context)
                        .load(model.getFather_photo())
                        .placeholder(R.drawable.progress)
                        .error(R.drawable.errors)
                        .transform(new CircleTransform())
                        .into(holder.father);

            } catch (Exception e) {
                e.toString();
            }
        } else {
            // Each photo branch sets some image, so a reused row never keeps a previous student's
            // picture.
            holder.father.setImageResource(R.drawable.user_profile);
        }

        if (model.getMother_photo() != null && model.getMother_photo().length() > 5) {
            try {
                Picasso.with(context)
                        .load(model.getMother_photo())
                        .placeholder(R.drawable.progress)
                        .error(R.drawable.errors)
                        .transform(new CircleTransform())
                        .into(holder.mother);

            } catch (Exception e) {
                e.toString();
            }
        } else {
            holder.mother.setImageResource(R.drawable.user_profile);
        }
        if (model.getStudent_photo() != null && model.getStudent_photo().length() > 5) {
            try {
                Picasso.with(context)
                        .load(model.getStudent_photo())
                        .placeholder(R.drawable.progress)
                        .error(R.drawable.errors)
                        .transform(new CircleTransform())
                        .into(holder.myimage);

            } catch (Exception e) {
                e.toString();
            }
        } else {
            holder.myimage.setImageResource(R.drawable.user_profile);
        }
        if (model.getGuardian_photo() != null && model.getGuardian_photo().length() > 5) {
            try {
                Picasso.with(context)
                        .load(model.getGuardian_photo())
                        .placeholder(R.drawable.progress)
                        .error(R.drawable.errors)
                        .transform(new CircleTransform())
                        .into(holder.others);

            } catch (Exception e) {
                e.toString();
            }
        } else {
            holder.others.setImageResource(R.drawable.user_profile);
        }

    }

    @Override
    public int getItemCount() {
        return contactListFiltered.size();
    }

    @Override
    public Filter getFilter() {
        // A new Filter is built on every call, and the activity calls this on each keystroke.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence charSequence) {
                String charString = charSequence.toString();
                // This runs on a worker thread, so the result is only set as the rows in
                // publishResults.
                List<StudentPojoModel> filtered;
                // An empty query returns contactList itself. A query such as "an" collects the
                // rows whose name contains "an" in any case, or whose class name contains it.
                if (charString.isEmpty()) {
                    filtered = contactList;
                } else {
                    List<StudentPojoModel> filteredList = new ArrayList<>();
                    for (StudentPojoModel row : contactList) {

                        // match on student name (case-insensitive) or class name
                        if (row.getName().toLowerCase().contains(charString.toLowerCase()) ||
                                row.getClassname().contains(charSequence)) {
                            filteredList.add(row);
                        }
                    }
                    filtered = filteredList;
                }

                FilterResults filterResults = new FilterResults();
                filterResults.values = filtered;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the main thread, so the displayed list is swapped here before the size
                // is reported and the rows are redrawn.
                contactListFiltered = (ArrayList<StudentPojoModel>) results.values;
                sizeListener.onItemChanged(contactListFiltered.size());
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemViewType(int position) {
        // Each position is its own view type, so a holder is reused only for the same position.
        return position;
    }

    public interface StudentAdapterListener {
        void onContactSelected(StudentPojoModel contact);
    }

    public interface StudentAdapterSizeListener {
        void onItemChanged(int count);
    }

    /**
     * Looks up the row's text and four image views once. The click listener reads the holder's
     * current position at the moment of the tap.
     */
    public class MyStudentViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_mesage;
        public ImageView myimage, father, mother, others;

        public MyStudentViewHolder(View itemView) {
            super(itemView);
            tv_mesage = (TextView) itemView.findViewById(R.id.t_message);
            myimage = (ImageView) itemView.findViewById(R.id.myimage);
            father = (ImageView) itemView.findViewById(R.id.father);
            others = (ImageView) itemView.findViewById(R.id.others);
            mother = (ImageView) itemView.findViewById(R.id.mother);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // send selected contact in callback; a row the list has not laid out again
                    // since a filter pass has no position yet
                    if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                        listener.onContactSelected(contactListFiltered.get(getAdapterPosition()));
                    }
                }
            });
        }
    }
}

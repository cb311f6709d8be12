/*
 * Shows a checkbox list for picking filter values of one kind at a time: categories, session
 * groups, knowledge areas or themes. Each value is wrapped in a small inner model that holds a
 * selected flag. A set...DataSet method replaces the whole list with items of its kind and marks
 * those found in the given selection. Ticking a box writes the new state into the item through the
 * ViewHolder's listener, and the matching getSelected... method then collects the ticked values.
 * The isSelecting... methods and the getters judge the current kind from the first item alone.
 */
package br.com.jalvonex.Adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import br.com.jalvonex.Bean.EventSessionGroupBean;
import br.com.jalvonex.abmweek.R;

import java.util.ArrayList;

public class FilterAdapter extends RecyclerView.Adapter<FilterAdapter.ViewHolder> {
    @NonNull
    private Context mContext;

    public interface OnAdapterInteractionListener {
    }

    /**
     * Each holder listens to its own checkbox. Binding and clearing detach the listener around
     * setChecked, so a box set in code is not written back into an item.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements CheckBox.OnCheckedChangeListener {
        @NonNull
        TextView textView;
        @NonNull
        CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);

            textView = (TextView)itemView.findViewById(R.id.text_1);
            checkBox = (CheckBox)itemView.findViewById(R.id.checkbox_1);
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            // getPosition is -1 while the holder has no adapter position, and the change is then
            // ignored. Otherwise the flag of whichever kind of item sits there is set; an item of
            // any other type is left alone.
            if (getPosition() > -1) {
                Category category;
                Event event;
                KnowledgeArea knowledgeArea;
                Theme theme;
                if (mDataSet.get(getPosition()) instanceof Category) {
                    category = (Category)mDataSet.get(getPosition());
                    category.selected = b;
                } else if (mDataSet.get(getPosition()) instanceof Event) {
                    event = (Event)mDataSet.get(getPosition());
                    event.selected = b;
                } else if (mDataSet.get(getPosition()) instanceof KnowledgeArea) {
                    knowledgeArea = (KnowledgeArea)mDataSet.get(getPosition());
                    knowledgeArea.selected = b;
                } else if (mDataSet.get(getPosition()) instanceof Theme) {
                    theme = (Theme)mDataSet.get(getPosition());
                    theme.selected = b;
                }
            }
        }

        /**
         * Unchecks the box with the listener detached, so the reset does not clear the selection
         * of the item this holder last showed.
         */
        public void clearData() {
            textView.setText(null);

            this.setListenersEnabled(false);
            checkBox.setChecked(false);
            this.setListenersEnabled(true);
        }

        /**
         * false removes the listener; true reinstalls this holder as the listener.
         */
        public void setListenersEnabled(boolean enabled) {
            checkBox.setOnCheckedChangeListener(enabled ? this : null);
        }
    }

    /**
     * Mixed-type list that, through the set methods, only ever holds items of one kind. Each set
     * call replaces it rather than clearing it.
     */
    @NonNull
    private ArrayList<Object> mDataSet;

    @NonNull
    private OnAdapterInteractionListener mListener;

    public FilterAdapter(@NonNull Context context, @NonNull OnAdapterInteractionListener listener) {
        mContext = context;
        mListener = listener;

        mDataSet = new ArrayList<>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        return new ViewHolder(layoutInflater.inflate(R.layout.item_filter_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Clears first, then fills text and checkbox from the item. Only Event shows a bean's
        // title; the other kinds show a plain string.
        holder.clearData();

        Category category;
        Event event;
        KnowledgeArea knowledgeArea;
        Theme theme;
        if (mDataSet.get(position) instanceof Category) {
            category = (Category)mDataSet.get(position);
            holder.textView.setText(category.name);

            // The listener is off while the stored flag is applied, so rebinding a recycled holder
            // never fires onCheckedChanged.
            holder.setListenersEnabled(false);
            holder.checkBox.setChecked(category.selected);
            holder.setListenersEnabled(true);
        } else if (mDataSet.get(position) instanceof Event) {
            event = (Event)mDataSet.get(position);
            holder.textView.setText(event.eventSessionGroupBean.getTitle());

            holder.setListenersEnabled(false);
            holder.checkBox.setChecked(event.selected);
            holder.setListenersEnabled(true);
        } else if (mDataSet.get(position) instanceof KnowledgeArea) {
            knowledgeArea = (KnowledgeArea)mDataSet.get(position);
            holder.textView.setText(knowledgeArea.name);

            holder.setListenersEnabled(false);
            holder.checkBox.setChecked(knowledgeArea.selected);
            holder.setListenersEnabled(true);
        } else if (mDataSet.get(position) instanceof Theme) {
            theme = (Theme)mDataSet.get(position);
            holder.textView.setText(theme.name);

            holder.setListenersEnabled(false);
            holder.checkBox.setChecked(theme.selected);
            holder.setListenersEnabled(true);
        }
    }

    @Override
    public int getItemCount() {
        return mDataSet.size();
    }

    /**
     * Rebuilds the list from categories and selects each name that selectedCategories contains,
     * compared with equals. A null selection leaves every row unselected, and duplicate names make
     * separate rows. With animate, the old rows are announced as removed and the new ones as
     * inserted: 3 old and 5 new give remove(0,3) then insert(0,5). Otherwise the whole list is
     * refreshed.
     */
    public void setCategoriesDataSet(@NonNull ArrayList<String> categories, @Nullable ArrayList<String> selectedCategories, boolean animate) {
        int lastCount = this.getItemCount();
        mDataSet = new ArrayList<>();

        for (String dataItem : categories) {
            mDataSet.add(new Category(dataItem, selectedCategories != null && selectedCategories.contains(dataItem)));
        }

        if (animate) {
            notifyItemRangeRemoved(0, lastCount);
            notifyItemRangeInserted(0, this.getItemCount());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns null when the list is empty or holds another kind, an empty list when nothing is
     * ticked, and otherwise the ticked names in list order.
     */
    @Nullable
    public ArrayList<String> getSelectedCategories() {
        ArrayList<String> selectedCategories = null;

        if (this.getItemCount() > 0 && mDataSet.get(0) instanceof Category) {
            selectedCategories = new ArrayList<>();

            for (int i=0; i < mDataSet.size(); i++) {
                // The cast relies on the list holding only categories, which each set method
                // ensures by building one kind only.
                Category category = (Category)mDataSet.get(i);

                if (category.selected) {
                    selectedCategories.add(category.name);
                }
            }
        }

        return selectedCategories;
    }

    /**
     * True only when the list is non-empty and its first item is a Category, so an empty category
     * list counts as not selecting.
     */
    public boolean isSelectingCategory() {
        return this.getItemCount() > 0 && mDataSet.get(0) instanceof Category;
    }

    /**
     * Row model for a category name; the checkbox toggles selected in place.
     */
    public class Category {
        boolean selected = false;

        @NonNull
        String name;

        public Category(@NonNull String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * Same pattern as setCategoriesDataSet, for session-group beans. Selection is matched through
     * contains, so it depends on how EventSessionGroupBean defines equals.
     */
    public void setSessionGroupsDataSet(@NonNull ArrayList<EventSessionGroupBean> sessionGroupBeen, @Nullable ArrayList<EventSessionGroupBean> selectedSessionGroupBeen, boolean animate) {
        int lastCount = this.getItemCount();
        mDataSet = new ArrayList<>();

        for (EventSessionGroupBean eventSessionGroupBean : sessionGroupBeen) {
            mDataSet.add(new Event(eventSessionGroupBean, (selectedSessionGroupBeen != null && selectedSessionGroupBeen.contains(eventSessionGroupBean))));
        }

        if (animate) {
            notifyItemRangeRemoved(0, lastCount);
            notifyItemRangeInserted(0, this.getItemCount());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the ticked rows' beans themselves. Null when the list is empty or holds another
     * kind.
     */
    @Nullable
    public ArrayList<EventSessionGroupBean> getSelectedSessionGroups() {
        ArrayList<EventSessionGroupBean> selectedSessionGroupBeen = null;

        if (this.getItemCount() > 0 && mDataSet.get(0) instanceof Event) {
            selectedSessionGroupBeen = new ArrayList<>();

            for (int i=0; i < mDataSet.size(); i++) {
                Event event = (Event)mDataSet.get(i);

                if (event.selected) {
                    selectedSessionGroupBeen.add(event.eventSessionGroupBean);
                }
            }
        }

        return selectedSessionGroupBeen;
    }

    public boolean isSelectingSessionGroups() {
        return this.getItemCount() > 0 && mDataSet.get(0) instanceof Event;
    }

    /**
     * Wraps a session-group bean whose title is what the row displays.
     */
    public class Event {
        boolean selected = false;

        @NonNull
        EventSessionGroupBean eventSessionGroupBean;

        public Event(@NonNull EventSessionGroupBean eventSessionGroupBean, boolean selected) {
            this.eventSessionGroupBean = eventSessionGroupBean;
            this.selected = selected;
        }
    }

    /**
     * Same rebuild and notify pattern as for categories, applied to knowledge-area names.
     */
    public void setKnowledgeAreasDataSet(@NonNull ArrayList<String> knowledgeAreas, @Nullable ArrayList<String> selectedKnowledgeAreas, boolean animate) {
        int lastCount = this.getItemCount();
        mDataSet = new ArrayList<>();

        for (String dataItem : knowledgeAreas) {
            mDataSet.add(new KnowledgeArea(dataItem, selectedKnowledgeAreas != null && selectedKnowledgeAreas.contains(dataItem)));
        }

        if (animate) {
            notifyItemRangeRemoved(0, lastCount);
            notifyItemRangeInserted(0, this.getItemCount());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Null for an empty list or another kind; otherwise the ticked names in list order.
     */
    @Nullable
    public ArrayList<String> getSelectedKnowledgeAreas() {
        ArrayList<String> selectedKnowledgeAreas = null;

        if (this.getItemCount() > 0 && mDataSet.get(0) instanceof KnowledgeArea) {
            selectedKnowledgeAreas = new ArrayList<>();

            for (int i=0; i < mDataSet.size(); i++) {
                KnowledgeArea knowledgeArea = (KnowledgeArea)mDataSet.get(i);

                if (knowledgeArea.selected) {
                    selectedKnowledgeAreas.add(knowledgeArea.name);
                }
            }
        }

        return selectedKnowledgeAreas;
    }

    public boolean isSelectingKnowledgeAreas() {
        return this.getItemCount() > 0 && mDataSet.get(0) instanceof KnowledgeArea;
    }

    /**
     * Row model for a knowledge-area name and its ticked flag.
     */
    public class KnowledgeArea {
        boolean selected = false;

        @NonNull
        String name;

        public KnowledgeArea(@NonNull String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }

    /**
     * Same rebuild and notify pattern, applied to theme names; duplicates in themes give duplicate
     * rows.
     */
    public void setThemesDataSet(@NonNull ArrayList<String> themes, @Nullable ArrayList<String> selectedThemes, boolean animate) {
        int lastCount = this.getItemCount();
        mDataSet = new ArrayList<>();

        for (String dataItem : themes) {
            mDataSet.add(new Theme(dataItem, selectedThemes != null && selectedThemes.contains(dataItem)));
        }

        if (animate) {
            notifyItemRangeRemoved(0, lastCount);
            notifyItemRangeInserted(0, this.getItemCount());
        } else {
            notifyDataSetChanged();
        }
    }

    /**
     * Null for an empty or other-kind list; otherwise the ticked theme names in list order.
     */
    @Nullable
    public ArrayList<String> getSelectedThemes() {
        ArrayList<String> selectedThemes = null;

        if (this.getItemCount() > 0 && mDataSet.get(0) instanceof Theme) {
            selectedThemes = new ArrayList<>();

            for (int i=0; i < mDataSet.size(); i++) {
                Theme theme = (Theme)mDataSet.get(i);

                if (theme.selected) {
                    selectedThemes.add(theme.name);
                }
            }
        }

        return selectedThemes;
    }

    /**
     * Checks only the first item, like the other isSelecting methods.
     */
    public boolean isSelectingThemes() {
        return this.getItemCount() > 0 && mDataSet.get(0) instanceof Theme;
    }

    /**
     * Row model for a theme name and its ticked flag.
     */
    public class Theme {
        boolean selected = false;

        @NonNull
        String name;

        public Theme(@NonNull String name, boolean selected) {
            this.name = name;
            this.selected = selected;
        }
    }
}

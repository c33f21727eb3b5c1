/*
 * Supplies list rows for the countries passed to the constructor, showing each country's name,
 * flag image and dial code. Rows are reused through a Cell holder stored as the view's tag. The
 * flag is found by reflection as an R.mipmap field named "flag_" plus the lowercased number value.
 * getItem returns null and getItemId returns 0 for every position.
 */
package com.welremex.tessa.demo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.welremex.tessa.demo.R;
import com.welremex.tessa.demo.model.CountriesModel;
import com.welremex.tessa.demo.utils.Utils;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

/**
 * Adaptateur pour les pays
 */
public class CountriesAdapter extends BaseAdapter {
    private List<CountriesModel> countries;
    private LayoutInflater inflater;

    static class Cell {
        TextView textView;
        ImageView imageView;
        TextView codeView;
    }

    @Override
    public int getCount() {
        return this.countries.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reads the public static int field of that name from R.mipmap; a missing field or any other
     * failure gives -1.
     */
    private int getResId(String drawableName) {
        try {
            Class<?> res = R.mipmap.class;
            Field field = res.getField(drawableName);
            return field.getInt(null);
        }
        catch (Exception e) {
            return -1;
        }
    }

    public CountriesAdapter(Context context, List<CountriesModel> countries) {
        this.countries = countries;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {
        Cell cell;
        CountriesModel countriesModel = this.countries.get(position);

        // A null rowView means there is no recycled row, so a new one is inflated and its views
        // are cached in a Cell; otherwise the cached Cell is taken from the tag.
        if(rowView == null) {
            cell = new Cell();
            rowView = this.inflater.inflate(R.layout.row_countries, null);

            cell.textView = rowView.findViewById(R.id.country_name);
            cell.codeView = rowView.findViewById(R.id.country_code);
            cell.imageView = rowView.findViewById(R.id.country_image);

            rowView.setTag(cell);
        }
        else {
            cell = (Cell) rowView.getTag();
        }

        cell.textView.setText(countriesModel.getName());

        try {
            // A number of "XY" looks up "flag_xy"; a null number throws here and is only logged,
            // so the name and dial code are still filled in.
            int resId = this.getResId("flag_"+countriesModel.getNumber().toLowerCase(Locale.FRANCE));
            cell.imageView.setImageResource(resId);
        }
        catch (Exception e){
            Utils.loge("CountriesAdapter", "Erreur : " + e.getMessage());
        }

        cell.codeView.setText(countriesModel.getDialCode());

        return rowView;
    }
}

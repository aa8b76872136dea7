/*
 * Filters a doctor list by name for DoctorAdapter. performFiltering builds a new list from the
 * list given at construction, and publishResults stores it in the adapter's value field and
 * refreshes the adapter, so each search starts again from that full list rather than from the last
 * result. The string field switches a mode: when it equals "yo", every doctor is kept whatever the
 * search text.
 */
package com.brilarix.remedi_mobile.nurse.fixAppointment;

import android.util.Log;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.List;

public class CustomFilter extends Filter {
    private DoctorAdapter dadapter;
    /**
     * Source list for every search; the adapter passes its own initial list here, so the same
     * object is shared until the first result replaces the adapter's list.
     */
    ArrayList<Doctor> filteredDoctors;
    String string,gender;

    public CustomFilter( DoctorAdapter dadapter, ArrayList<Doctor> filteredDoctors) {
        super();
        this.dadapter = dadapter;
        this.filteredDoctors = filteredDoctors;
        Log.d("Filtered docs", "is "+this.filteredDoctors);

    }


    @Override
    protected FilterResults performFiltering(CharSequence charSequence) {
        FilterResults flagg=new FilterResults();

        // string must be assigned before a search reaches this comparison or the loop's else-if;
        // with a non-empty pattern it is read only for names that don't match.
        if(charSequence.length() == 0 && string.equals("yo")) {
            ArrayList<Doctor> myfilterList = new ArrayList<>();
            Log.d("yo","yoyo"  );
            myfilterList.addAll(filteredDoctors);
            Log.d("filtered docs insise if"," "+myfilterList);
            flagg.values = myfilterList;
            flagg.count = myfilterList.size();

        }else {

            List<Doctor> myfilterList = new ArrayList<>();

            Log.d("Filteredlist","entered else" );
            // Lower-cased and trimmed so matching ignores case and outer spaces; an empty pattern
            // is contained in every name, so outside "yo" mode it keeps all doctors. Example:
            // pattern "ra" over "Rahul" and "Meena" keeps only Rahul, or both in "yo" mode.
            String pattern = charSequence.toString().toLowerCase().trim();

            Log.d("pattern string"," "+pattern);

            Log.d("Filteredlist","added" +filteredDoctors);
            Log.d("item string", " "+string);
            Log.d("item filter"," "+(filteredDoctors.isEmpty() ? "" : filteredDoctors.get(0).getTitle3()));
            for (int i=0; i<filteredDoctors.size();i++ ) {
                Log.d("filterSize"," "+filteredDoctors.size());
                Log.d("filter"," "+String.valueOf(filteredDoctors.get(i)) );

                if ( filteredDoctors.get(i).getDoctorName().toLowerCase().trim().contains(pattern)) {
                    Log.d("Filteredlist","added" +filteredDoctors.get(i).getTitle1());
                    myfilterList.add(filteredDoctors.get(i));
                    Log.d("item"," "  + String.valueOf(filteredDoctors.get(i)) );
                    Log.d("item string", " "+string);

                }
                // in "yo" mode doctors that don't match the name are kept as well
                else if(string.equals("yo"))
                {
                    myfilterList.add(filteredDoctors.get(i));
                    Log.d(" filteredDoctors", " "+String.valueOf(filteredDoctors.get(i)));
                }


            }
            Log.d("list"," "+myfilterList);
            flagg.count = myfilterList.size();
            flagg.values = myfilterList;

        }

        return flagg;
    }

    @Override
    protected void publishResults(CharSequence arg0, FilterResults arg1) {
        Log.d("CustomArrayAdapter", String.valueOf(arg1.values));
        // Runs on the UI thread; replacing the reference rather than editing the list leaves
        // filteredDoctors intact for later searches.
        dadapter.value = (List<Doctor>) arg1.values;
        dadapter.notifyDataSetChanged();

    }

}

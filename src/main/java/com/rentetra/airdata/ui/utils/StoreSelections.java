/*
 * Saves the selected sensors as one JSON string in a private preferences file and reads them back;
 * both methods share the file name and key.
 */
package com.rentetra.airdata.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.rentetra.airdata.pojo.SelectedSensor;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.Collections;
import java.util.List;

/**
 * Store selected sensors in Shared Preferences
 */
public class StoreSelections {
  public static void storeSelectedSensors(Context context, List<SelectedSensor> selectedSensors){
    ObjectMapper mapper = new ObjectMapper();
    final SharedPreferences settings = context.getSharedPreferences("airdataselections", Context.MODE_PRIVATE);
    SharedPreferences.Editor editor = settings.edit();
    try {
      String selectedSensorsString = mapper.writeValueAsString(selectedSensors);
      // Overwrites any earlier list; commit writes synchronously, so the data is saved before the
      // method returns.
      editor.putString("selectedSensors", selectedSensorsString);
      editor.commit();
    } catch (JsonProcessingException e) {
      e.printStackTrace();
    }
  }

  public static List<SelectedSensor> getStoredSelectedSensors(Context context){
    ObjectMapper mapper = new ObjectMapper();
    final SharedPreferences settings = context.getSharedPreferences("airdataselections", Context.MODE_PRIVATE);
    String storedSelectedSensorsString = settings.getString("selectedSensors", null);
    if (storedSelectedSensorsString != null) {
      try {
        // The anonymous TypeReference keeps the generic element type, so Jackson builds
        // SelectedSensor objects rather than maps.
        TypeReference<List<SelectedSensor>> typeRef = new TypeReference<List<SelectedSensor>>() {};
        return mapper.readValue(storedSelectedSensorsString, typeRef);
      } catch (JsonProcessingException e) {
        e.printStackTrace();
      }
    }
    // A missing key and unreadable JSON both yield this immutable empty list, so callers cannot
    // add to it.
    return Collections.emptyList();
  }
}

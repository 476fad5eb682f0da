/*
 * Holds one process-wide LiveData of a string-to-string map, reached through a lazily created
 * singleton. setMapData publishes a new map to the active observers of getMapData.
 */
package com.dorvivia.atom.sport.graphic_shift;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.Map;

public class MapHolder {

    private static MapHolder instance;
    /**
     * Static, so the same LiveData is shared however the holder is reached; setValue has to be
     * called on the main thread.
     */
    private static MutableLiveData<Map<String, String>> mapData = new MutableLiveData<>();

    private MapHolder() {
    }
//      если нет instance создает новый объект
    public static MapHolder getInstance(){
        if (instance ==  null){
            instance = new MapHolder();
        }
        return instance;
    }

    public LiveData<Map<String, String>> getMapData() {
        return mapData;
    }

    public void setMapData(Map<String, String> mapData) {
        MapHolder.mapData.setValue(mapData);
    }
}

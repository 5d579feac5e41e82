/*
 * Holds a binary map file in the game's internal directory. On init it loads the file if one
 * exists; otherwise it fills in default values and writes them unless readOnly is set. Other
 * components read the root map or look up entries by path, and call save to write changes. Change
 * callbacks are grouped per entry. The first registration makes this component the file's change
 * listener, and onChange passes each change on to that entry's callbacks.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.bmap.BinaryMapFile;
import io.syremex.bmap.DataType;
import io.syremex.bmap.MapDataType;
import io.syremex.bmap.OnDataChange;
import io.syremex.collections.Array;
import io.syremex.files.FileUtils;

public class BMap extends ComponentAdapterExtended implements OnDataChange {
    private final BinaryMapFile file = new BinaryMapFile();
    public String fileName;
    public boolean readOnly = false;
    private String dir;
    private Array<Array<OnDataChange>> dataListener;

    @Override
    public void onInit() {
        // The trailing slash lets the file name and extension be appended straight on.
        dir = game().files().internalDir().getAbsolutePath() + "/";//Directory
        file.setFileName(fileName);
        if(FileUtils.exists(dir + fileName + file.extension())){
            file.loadFrom(game().files(), dir);
        }
        else{
            file.set(defaultValues());
            // A read-only map keeps its defaults in memory only.
            if(!readOnly)file.saveTo(game().files(), dir);
        }
    }

    public final MapDataType file(){
        return file.get();
    }

    public final DataType find(String path){
        return file.find(path);
    }

    public void save(){
        if(readOnly)return;
        file.saveTo(game().files(), dir);
    }

    /**
     * Subclasses can override this to provide other defaults.
     */
    public MapDataType defaultValues(){
        return MapDataType.create(file);
    }

    public void onDataChange(DataType dataType, OnDataChange callback){
        if(dataListener == null){
            // The outer array has one slot per entry in the file, indexed by DataType.index().
            dataListener = new Array<>(file.getNumData());
            file.setOnChangeListener(this);
        }
        // Each entry's callback list is created on its first registration.
        Array<OnDataChange> dataListener = this.dataListener.get(dataType.index());
        if(dataListener == null){
            dataListener = new Array<>(1);
            this.dataListener.set(dataType.index(), dataListener);
        }
        dataListener.add(callback);
    }

    @Override
    public void onChange(DataType data, Object oldValue, Object newValue) {
        Array<OnDataChange> dataListener = this.dataListener.get(data.index());
        // Changes to entries with no registered callbacks are ignored.
        if(dataListener == null)return;
        for(int a = 0, size = dataListener.size; a < size; ++a){
            dataListener.get(a).onChange(data, oldValue, newValue);
        }
    }
}

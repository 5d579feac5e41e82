/*
 * Binds to one entry of a BMap. On scene ready it finds the node by the dataFile hash and resolves
 * valuePath to an entry. Until then, getters return -1 or null and setData does nothing.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.bmap.DataType;
import io.syremex.bmap.OnDataChange;
import io.syremex.xy.scene.component.OnSceneReadyListener;

public class BMapValue extends ComponentAdapterExtended implements OnSceneReadyListener {
    public int dataFile;
    public String valuePath;
    private BMap bmap;
    private DataType value;

    @Override
    public void onSceneReady() {
        findByHash(root(), dataFile, context -> getComponent(context, BMap.class, value -> {
            bmap = value;
            this.value = bmap.find(valuePath);
        }));
    }

    public int getDataType(){
        return value != null ? value.type() : -1;
    }

    public Object getData(){
        return value != null ? value.get() : null;
    }

    public void setData(Object data, boolean autoSave){
        if(value == null)return;
        value.set(data);
        // Saving writes the whole file through BMap.save, which does nothing for a read-only map.
        if(autoSave)bmap.save();
    }

    public void addListener(OnDataChange callback){
        bmap.onDataChange(value, callback);
    }
}

/*
 * Writes a fixed value into a BMapValue each time it is performed. On scene ready it finds the
 * BMapValue by hash and parses the value string by that entry's data type.
 */
package co.teldanex.darcade.components.gamedata;

import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.bmap.BinaryMapUtils;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.components.ActionableComponent;

public class BMapValueSetter extends ComponentAdapterExtended implements OnSceneReadyListener, ActionableComponent {
    public int bMapValue;
    public String value;
    public boolean autoSave = false;
    private Object parsedValue;
    private BMapValue bmValue;

    @Override
    @SuppressWarnings("unchecked")
    public void onSceneReady() {
        findByHash(root(), bMapValue, context -> getComponent(context, BMapValue.class, value -> {
            bmValue = value;
            // Parsing happens once here, so later changes to the value field have no effect.
            parsedValue = BinaryMapUtils.parse(this.value, value.getDataType());
        }));
    }

    @Override
    public boolean performAction(Object syncedData) {
        // Before the BMapValue is found, the action reports completion without writing anything.
        if(bmValue == null)return true;
        bmValue.setData(parsedValue, autoSave);
        return true;
    }

    @Override
    public void stopAction() {

    }
}

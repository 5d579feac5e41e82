/*
 * Builds a small node tree from NodeDefinitions, sets it into a Scene and runs the initializer in
 * one call. Each component callback is recorded into the shared events list. Probe records init,
 * ready and scene-ready for its node, and Remover also takes its node out of the scene during
 * init. The expected order has init going parent before child, ready in the reverse order, and
 * scene-ready top-down again. The removed node and its subtree are missing from the later phases.
 */
package io.syremex.xy.scene;

import io.syremex.collections.Array;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.file.NodeDefinition;
import io.syremex.xy.scene.file.SceneFile;
import io.syremex.xy.scene.file.node.ComponentDefinition;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * A scene built through the scene-file classes and initialised as Scene.init does, without the
 * game loop.
 */
public class SceneInitializerTest {

    /**
     * Static, so the components the scene creates from their class names can reach it; clear()
     * empties it before each test.
     */
    static final List<String> events = new ArrayList<>();

    public static class Probe extends ComponentAdapter implements OnSceneReadyListener {
        @Override
        public void onInit() {
            events.add("init " + node().name());
        }

        @Override
        public void onReady() {
            events.add("ready " + node().name());
        }

        @Override
        public void onSceneReady() {
            events.add("scene-ready " + node().name());
        }
    }

    /** Takes its node out of the scene while initialising. */
    public static class Remover extends Probe {
        @Override
        public void onInit() {
            super.onInit();
            node().removeFromScene();
        }
    }

    private final SceneFile file = new SceneFile("init", null);
    private int count;

    private NodeDefinition node(String name, Class<?> component, NodeDefinition... children) {
        NodeDefinition def = new NodeDefinition();
        def.name = name;
        def.uuid = name;
        // uuidHash counts up from 101, giving each node a distinct value; count also supplies the
        // node total set on the tree.
        def.uuidHash = 100 + ++count;
        Array<String> classes = file.assets().classesNames;
        // Each class name is stored once in the file's shared list, and the definition refers to
        // it by its index there.
        if (!classes.contains(component.getName())) classes.add(component.getName());
        def.componentDefinition = new ComponentDefinition();
        def.componentDefinition.classNameReference = classes.indexOf(component.getName());
        if (children.length > 0) {
            def.children = new Array<>(children.length);
            def.children.add(children);
        }
        return def;
    }

    @Before
    public void clear() {
        events.clear();
    }

    @Test
    public void phasesRunInOrderAndSkipRemovedSubtrees() {
        NodeDefinition root = file.sceneTreeDefinition().root;
        root.children = new Array<>(2);
        root.children.add(
                node("A", Probe.class,
                        node("B", Probe.class),
                        node("C", Remover.class, node("D", Probe.class))),
                node("E", Probe.class));
        // count is the five built nodes A to E; the + 1 adds the root.
        file.sceneTreeDefinition().nodesCount = count + 1;

        Scene scene = new Scene();
        scene.set(file, false);
        scene.initializer.reset();
        scene.initializer.initAtOnce();

        // D never inits because C removes itself first, and C then gets neither ready nor
        // scene-ready.
        assertEquals(Arrays.asList(
                "init A", "init B", "init C", "init E",
                "ready E", "ready B", "ready A",
                "scene-ready A", "scene-ready B", "scene-ready E"), events);
        assertFalse(scene.initializer.isWorking());
    }
}

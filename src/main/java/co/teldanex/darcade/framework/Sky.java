/*
 * Renders this node's children as a background layer with its own camera, which follows a
 * character camera on chosen axes. On scene ready it finds the camera node, builds a fixed-height
 * orthographic projection, moves the children into a private renderer and registers update to run
 * before each scene render. If no camera is found, or neither axis ends up followed, the node
 * removes itself from the scene.
 */
package co.teldanex.darcade.framework;

import co.teldanex.darcade.character.CharacterCamera;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.ShaderProgram;
import io.syremex.math.Matrix;
import io.syremex.math.geometry.Transform;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.DirectSceneRender;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class Sky extends ComponentAdapterExtended implements OnSceneReadyListener, OnScreenSizeChangeListener {

	private CameraMatrix camera;
	private Vector cameraPosition;
	private Transform cameraTransform;
	private CharacterCamera characterCamera;
	private FixedOrthographicProjection fixedProjection;
	private DirectSceneRender render;
	/**
	 * Visible height in world units, multiplied by worldToPixel for the projection.
	 */
	public float height = 12f;
	public boolean centerX = true;
	public boolean centerY = false;
	private float worldToPixel = 1f;
	private final float[] matrix = new float[16];
	public String cameraNode;

	@Override
	public void onSceneReady() {
		// Both flags are inverted before use, so the defaults (centerX true, centerY false) end up
		// following only the camera's y.
		centerX = !centerX;
		centerY = !centerY;
		SceneNode cameraNode = scene().root().findByHashString(this.cameraNode);
		if (cameraNode != null && cameraNode.component() instanceof CharacterCamera && (centerX || centerY)) {
			characterCamera = (CharacterCamera) cameraNode.component();
			cameraTransform = characterCamera.getTransform();
			worldToPixel = scene().worldDef().worldToPixel();
			fixedProjection = new FixedOrthographicProjection(game().canvas().buffer(), height * worldToPixel, 0);
			camera = new CameraMatrix();
			camera.transform().s.to(worldToPixel);
			cameraPosition = camera.transform().p;
			camera.multiplyMatrix();
			Matrix.multiply(fixedProjection.matrix, camera.matrix(), matrix);
			(new SceneUpdate()).update(node());
			render = new DirectSceneRender(node().children().size() + 1,
					scene().render().maxTextures(),
					true,
					false,
					ShaderProgram.PrecisionFormat.HIGHP);
			render.setShader(scene().render().shader());
			// Each child is added to the private renderer and then removed from the scene.
			for (final SceneNode node : children()) {
				render.addNode(node);
				scene().removeNode(node);
			}
			render.sort();
			render.set();
			// 35044 is GL_STATIC_DRAW
			render.draw(matrix, true, false, 35044);
			render.emptyBuffer();
			scene().addBeforeRender(this::update);
		} else {
			node().removeFromScene();
		}
	}

	@Override
	public void onScreenSizeChange(int screenWidth, int screenHeight) {
		// Does nothing until onSceneReady has built the projection. The combined matrix only picks
		// up the new projection at the next update.
		if (fixedProjection == null)
			return;
		fixedProjection.reset(game().canvas().buffer(), height * worldToPixel, 0);
	}

	/**
	 * Only the enabled axes track the character camera, while the zoom follows its scale on every
	 * frame.
	 */
	public void update() {
		if (centerX)
			cameraPosition.x = cameraTransform.p.x;
		if (centerY)
			cameraPosition.y = cameraTransform.p.y;

		camera.transform().s.to(worldToPixel * characterCamera.scale());
		camera.multiplyMatrix();
		Matrix.multiply(fixedProjection.matrix, camera.matrix(), matrix);
		render.draw(matrix, false, false, 35044);
	}
}

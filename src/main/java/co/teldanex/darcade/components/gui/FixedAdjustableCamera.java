/*
 * Fits a fixed design area of width by height to the canvas buffer and lets the camera pan within
 * whatever margin is left over. setProjection picks which side to hold fixed and shrinks it when
 * the other side would overflow. It then stores half the leftover in limits and sets the scene
 * matrix to the projection times the camera. step applies drag to the camera, clamps it to limits
 * and rebuilds the same product.
 */
package co.teldanex.darcade.components.gui;

import co.teldanex.darcade.framework.CameraMatrix;
import co.teldanex.darcade.framework.FixedOrthographicProjection;
import co.teldanex.syremex.ComponentAdapterExtended;

import io.syremex.graphics.drawing.Shaper;
import io.syremex.log.Logger;
import io.syremex.math.MathUtils;
import io.syremex.math.Matrix;
import io.syremex.math.dimension.Size;
import io.syremex.math.geometry.Vector;
import io.syremex.xy.scene.SceneNode;
import io.syremex.xy.scene.component.OnSceneReadyListener;
import io.syremex.xy.scene.component.OnScreenSizeChangeListener;

public class FixedAdjustableCamera extends ComponentAdapterExtended implements OnSceneReadyListener, OnScreenSizeChangeListener {

	public int width = 310;
	public int height = 187;

	public boolean auto = true;
	public boolean vertical = true;
	private FixedOrthographicProjection fixedProjection;
	private CameraMatrix camera;

	private Vector drag = new Vector();

	private Vector limits = new Vector();

	@Override
	public void onSceneReady() {
		this.camera = new CameraMatrix();
		camera.transform().to(node().globalTransform());
		camera.multiplyMatrix();
		setProjection();

	}

	@Override
	public void onScreenSizeChange(int screenWidth, int screenHeight) {
		// Failures are logged and swallowed, so a resize never propagates an exception.
		try {
			setProjection();
		}
		catch (Exception e) {
			Logger.trace(e);
		}
	}

	private void setProjection() {
		Size size = game().canvas().buffer();
		final int side;
		final int size2;
		// In auto mode a landscape buffer fixes the width (side 1) and any other buffer fixes the
		// height (side 0); otherwise vertical decides.
		if (auto) {
			if (size.width > size.height) {
				side = 1;
				size2 = width;
			}
			else {
				side = 0;
				size2 = height;
			}
		}
		else {
			if (vertical) {
				side = 0;
				size2 = height;
			}
			else {
				side = 1;
				size2 = width;
			}
		}
		if (fixedProjection == null) {
			fixedProjection = new FixedOrthographicProjection(size, size2, side);
		}
		else {
			fixedProjection.reset(size, size2, side);
		}

		// shrink the fixed side when the other side would not fit
		if (side == 1) {
			// Example: if the projection is 220 high for a 187 design height, factor is 0.85 and
			// the width is refixed at 263.
			float factor = height / fixedProjection.height;
			if (factor < 1) {
				fixedProjection.reset(size, (int) (this.width * factor), 1);
			}
		}
		else {
			float factor = this.width / fixedProjection.width;
			if (factor < 1) {
				fixedProjection.reset(size, (int) (this.height * factor), 0);
			}
		}

		// Half the difference per axis: a projection 330 wide against a 310 design width lets the
		// camera x range from -10 to 10.
		limits.x = Math.abs(fixedProjection.width - this.width) * 0.5f;
		limits.y = Math.abs(height - fixedProjection.height) * 0.5f;

		Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());
	}

	@Override
	public void step(final float delta) {
		camera.transform().p.x = MathUtils.clamp(
				camera.transform().p.x - drag.x * delta,
				-limits.x,
				limits.x);

		camera.transform().p.y = MathUtils.clamp(
				camera.transform().p.y - drag.y * delta,
				-limits.y,
				limits.y);

		camera.multiplyMatrix();
		Matrix.multiply(fixedProjection.matrix, camera.matrix(), scene().matrix());

		drag.mul(delta * 0.01f);
	}

	@Override
	public void onDestroyed() {
		fixedProjection = null;
	}

	@Override
	public void draw(final Shaper shaper, final float[] matrix, final SceneNode node) {
		final float x = node().globalTransform().p.x;
		final float y = node().globalTransform().p.y;

		if (node == node()) {
			shaper.color(255, 255, 0, 0.3f);
		}
		else {

			shaper.color(255, 0, 0, 0.3f);
		}
		// Outlines the design area centred on the node, yellow when it is the current node and red
		// otherwise.
		shaper.borderedRectMiddle(x - width * 0.5f, y - height * 0.5f, width, height);
		shaper.draw(matrix);

	}

}

/*
 * Death state: enter hands the character over to a rag doll launched with an optional velocity and
 * switches off the node and its body, fixedStep keeps the body's velocity and impulse at zero, and
 * exit hides the rag doll and brings the node and body back.
 */
package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;

import io.syremex.math.geometry.Vector;

public class CharacterDead implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private final Vector MAX_VELOCITY = new Vector(15, 15);
	private Vector velocity = new Vector();
	
	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {
		if (param != null) {
			// param, when given, must be a Vector; it is copied into the reused velocity field and
			// clamped against MAX_VELOCITY before reaching the rag doll.
			velocity.to((Vector)param);
			velocity.clamp(Vector.ZERO, MAX_VELOCITY);
		} else {
			velocity.zero();
		}
		
		info.character.ragDoll().show(
				info.character.node().globalTransform().p,
				velocity, info.character.node().sprite().isInverted());
		info.character.node().body().setActive(false);		
		info.character.node().disable();
	}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		this.info.body.linearVelocity.zero();
		this.info.body.linearImpulse.zero();
	}
	
	/** {@inheritDoc} */
	@Override
	public void exit() {
		info.character.ragDoll().hide();
		
		// The node may be gone already.
		if (info.character.node() == null)
			return;
		
		info.character.node().enable();
		info.character.node().body().setAngularVelocity(0.0f);
		info.character.node().body().setActive(true);
		info.character.node().last();
	}
	
	private void transition() {}
}

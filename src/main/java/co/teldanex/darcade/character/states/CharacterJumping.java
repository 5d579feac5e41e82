package co.teldanex.darcade.character.states;

import co.teldanex.darcade.character.CharacterState;
import co.teldanex.darcade.character.CharacterStateController;
import co.teldanex.darcade.character.CharacterStateInfo;
import co.teldanex.darcade.framework.PhysicsUtils;

import io.syremex.xy.sprites.Sprites;

/**
 * Jumping state: applies an initial impulse, then adds upward speed each step while the button
 * stays held, up to a step limit.
 */
public class CharacterJumping implements CharacterStateController {
	
	private CharacterStateInfo info;
	
	private Sprites jumping;
	
	// Transitions.
	private boolean jumpPressed;	
	private float jumpSpeed;
	private float timeout = 0;
	private float elapsedTime = 0;
	private float jumpStep = 0;

	/** {@inheritDoc} */
	@Override
	public void init(CharacterStateInfo info) {
		this.info = info;
		
		// The "flying" animation is reused for the jump.
		jumping = info.getAnimation("flying");	
		jumpSpeed = calculateJumpSpeed(info.character.jumpHeight);		
		// The limit is the configured duration turned into fixed steps and scaled by 1.4450867; 1
		// s at 60 updates per second gives about 86.7 steps.
		timeout = info.character.jumpMaxDuration * info.character.game().loop().ups() * 1.4450867f;
		jumpStep = info.character.jumpSpeed * 0.7f;
	}
	
	/** {@inheritDoc} */
	@Override
	public boolean initialized() {
		return this.info != null;
	}
	
	/** {@inheritDoc} */
	@Override
	public void enter(Object param) {		
		float speed = jumpSpeed;
		// Positive y is downward, so this adds an existing fall speed above 1 to the jump.
		if (info.body.linearVelocity.y > 1) {
			// This accounts the case in which the actor goes to jump 
			// when it's already falling. Add the current down velocity
			// just to make the action more natural.
			speed += info.body.linearVelocity.y;
		}
		
		this.info.character.setAnimation(jumping, false);
		// Negative speed means upward.
		this.info.controller.jump(-speed);
		
		jumpPressed = true;
		elapsedTime = timeout;
	}
	
	/** {@inheritDoc} */
	@Override
	public void exit() {}

	/** {@inheritDoc} */
	@Override
	public void variableStep(float deltaTime) {}

	/** {@inheritDoc} */
	@Override
	public void fixedStep() {
		// Let the actor still do more movement while in air.
		info.body.linearImpulse.mul(info.character.airborneSpeed, 1);
		
		// Let the jump be even more higher if the player hold the button.
		if (jumpPressed) {
			// The countdown keeps running after release, but once jumpPressed is false no more
			// boost is added for this jump.
			elapsedTime -= 1;
			if (elapsedTime > 0) { 
				jumpPressed = info.character.controls().jumpPressed();
				info.body.linearVelocity.add(0, -jumpStep);
			}
		}
		
		if (info.isFalling()) {
			info.setState(CharacterState.FALLING);
		}
	}
	
	/**
	 * Calculates the jump speed needed to reach the given height.
	 * 
	 * @param offset	Intended height for the jump.
	 * @return	The desired jump velocity.
	 */
	private float calculateJumpSpeed(float offset) {
		final float gravity = -info.character.scene().world().gravity().y;
		final float step = info.character.scene().world().step();
		final float scale = info.character.node().bodyDef().gravityScale;
		
		// The target distance is the requested height plus half the sprite height, multiplied by
		// the body's gravity scale.
		final float dist = scale
				* (offset + info.character.node().spriteHeight() * 0.5f);
		
		return PhysicsUtils.getSpeedForHeight(gravity, step, dist);
	}
}

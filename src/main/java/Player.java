/**
 * Mary: walks while a direction is held, jumps, attacks and casts the four skills, falls with
 * gravity and lands on the tops of the level's platforms. x, y is her feet in world pixels.
 */
public final class Player {
	static final byte WALK = 1, ATTACK = 2, CAST = 3, HURT = 4, DEAD = 5, RISING = 6,
			FALLING = 7, STANDING = 9, PASS = 21, AIR_ATTACK = 25;
	static final int WALK_SPEED = 6, JUMP_SPEED = 15, MAX_FALL_SPEED = 14;
	// Attacks, casts and hurts last this many frames.
	static final int ACTION_FRAMES = 6, HURT_FRAMES = 10;
	static final int SKILL_COST = 10;
	// The four skills on keys 7, 9, * and #: ice arrow, fire arrow, ice block, bomb. Their effect
	// images and motion (x speed facing right, y speed).
	static final int[] SKILL_KEYS = { MainCanvas.KEY_V, MainCanvas.KEY_N, MainCanvas.KEY_STAR,
			MainCanvas.KEY_J };
	static final byte[] SKILL_IMAGES = { 44, 45, 46, 47 };
	static final int[][] SKILL_MOTION = { { 10, 0 }, { 12, 0 }, { 0, 0 }, { 5, -3 } };

	public int x, y;
	public byte state = STANDING;
	public boolean facingRight = true;
	public int hp = 100, maxHp = 100, mp = 100, maxMp = 100;
	public int points, lives = 1, score;
	public boolean locked;

	int speedX, speedY;
	boolean onGround;
	/**
	 * Frames since the last setState.
	 */
	int stateTime;

	public void setState(byte newState) {
		state = newState;
		stateTime = 0;
	}

	/**
	 * Back at the level's start, standing, with hp and mp full.
	 */
	void reset(int startX, int startY) {
		x = startX;
		y = startY;
		speedX = 0;
		speedY = 0;
		onGround = true;
		hp = maxHp;
		mp = maxMp;
		facingRight = true;
		setState(STANDING);
	}

	public void update() {
		stateTime += 1;
		// The dead and the passing player stay as they are until the world moves on.
		if (state == DEAD || state == PASS) {
			return;
		}
		if ((state == ATTACK || state == CAST || state == AIR_ATTACK)
				&& stateTime >= ACTION_FRAMES || state == HURT && stateTime >= HURT_FRAMES) {
			setState(onGround ? STANDING : FALLING);
		}
		if (state == STANDING || state == WALK || state == RISING || state == FALLING
				|| state == AIR_ATTACK) {
			int direction = 0;
			if (!locked && (MainCanvas.isKeyHeld(MainCanvas.KEY_LEFT)
					|| MainCanvas.isKeyHeld(MainCanvas.KEY_F))) {
				direction = -1;
			}
			if (!locked && (MainCanvas.isKeyHeld(MainCanvas.KEY_RIGHT)
					|| MainCanvas.isKeyHeld(MainCanvas.KEY_H))) {
				direction = 1;
			}
			// In the air a jump keeps its sideways speed unless a direction is held.
			if (direction != 0) {
				speedX = direction * WALK_SPEED;
				facingRight = direction > 0;
			} else if (onGround) {
				speedX = 0;
			}
		} else if (state != HURT || onGround) {
			// A hurt player is knocked back only until she lands.
			speedX = 0;
		}
		x += speedX;
		Level level = GameWorld.level;
		if (x < 0) {
			x = 0;
		}
		if (x > level.width) {
			x = level.width;
		}
		if (onGround) {
			if (platformAt(y, y) == null) {
				onGround = false;
				speedY = 0;
				if (state == STANDING || state == WALK) {
					setState(FALLING);
				}
			}
		} else {
			int newY = y + speedY;
			short[] platform = speedY >= 0 ? platformAt(y, newY) : null;
			if (platform != null) {
				y = platform[1];
				speedY = 0;
				onGround = true;
				if (state == RISING || state == FALLING || state == AIR_ATTACK) {
					setState(STANDING);
				}
			} else {
				y = newY;
				if (speedY < MAX_FALL_SPEED) {
					speedY += 1;
				}
				if (state == RISING && speedY > 0) {
					setState(FALLING);
				}
			}
		}
		if (onGround && (state == STANDING || state == WALK)) {
			byte walking = speedX != 0 ? WALK : STANDING;
			if (state != walking) {
				setState(walking);
			}
		}
	}

	/**
	 * The platform whose top lies between fromY and toY under the player's x, or null.
	 */
	short[] platformAt(int fromY, int toY) {
		short[][] platforms = GameWorld.level.platforms;
		int i1 = 0;
		while (i1 < platforms.length) {
			short[] platform = platforms[i1];
			if (x >= platform[0] && x <= platform[0] + platform[2] && platform[1] >= fromY
					&& platform[1] <= toY) {
				return platform;
			}
			i1 += 1;
		}
		return null;
	}

	/**
	 * Takes damage and is knocked up and away from fromX. Hurt or dead players take none.
	 */
	void hurt(int damage, int fromX) {
		if (state == HURT || state == DEAD) {
			return;
		}
		hp -= damage;
		if (hp < 0) {
			hp = 0;
		}
		setState(HURT);
		speedX = x < fromX ? -4 : 4;
		speedY = -6;
		onGround = false;
	}

	public void onKeyPressed(int keyCode) {
		if (locked) {
			return;
		}
		boolean ready = onGround && (state == STANDING || state == WALK);
		switch (keyCode) {
		case MainCanvas.KEY_SOFT_LEFT:
			MainCanvas.setScene(MainCanvas.STATE_3);
			return;
		case MainCanvas.KEY_SOFT_RIGHT:
			MainCanvas.setScene(MainCanvas.STATE_23);
			return;
		case MainCanvas.KEY_UP:
		case MainCanvas.KEY_T:
		case MainCanvas.KEY_R:
		case MainCanvas.KEY_Y:
			if (ready) {
				speedY = -JUMP_SPEED;
				onGround = false;
				speedX = 0;
				// 1 and 3 jump up-left and up-right.
				if (keyCode == MainCanvas.KEY_R) {
					speedX = -WALK_SPEED;
					facingRight = false;
				}
				if (keyCode == MainCanvas.KEY_Y) {
					speedX = WALK_SPEED;
					facingRight = true;
				}
				setState(RISING);
			}
			return;
		case MainCanvas.KEY_FIRE:
		case MainCanvas.KEY_G:
			if (ready) {
				setState(ATTACK);
			} else if (state == RISING || state == FALLING) {
				setState(AIR_ATTACK);
			}
			return;
		}
		int skill = 0;
		while (skill < SKILL_KEYS.length) {
			if (keyCode == SKILL_KEYS[skill] && state == STANDING && mp >= SKILL_COST) {
				cast(skill);
			}
			skill += 1;
		}
	}

	/**
	 * Spends mp and sends the skill's effect out in front. Each skill level makes the effect last
	 * 5 frames longer, so it reaches further.
	 */
	void cast(int skill) {
		mp -= SKILL_COST;
		setState(CAST);
		int side = facingRight ? 1 : -1;
		GameWorld.addEffect(x + side * 20, y - 20, SKILL_IMAGES[skill],
				side * SKILL_MOTION[skill][0], SKILL_MOTION[skill][1],
				10 + 5 * MainCanvas.menuManager.skillLevels[skill]);
	}

	/**
	 * Walking follows the held keys, which MainCanvas.keyReleased clears, so a release needs no
	 * more here.
	 */
	public void onKeyReleased(int keyCode) {
	}
}

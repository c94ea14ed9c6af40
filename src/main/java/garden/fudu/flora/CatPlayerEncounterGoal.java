/*
 * Makes a cat react to nearby players: it walks up to one it trusts and runs from anyone else.
 * observe() scans about once a second, and consider() gives each new player within 6 blocks a
 * single roll that can arm an 80-tick pending reaction. canUse turns the pending player into a
 * reachable path, which start, tick and stop then follow. The seen map bars a player from another
 * roll until they have been out of the scan for over 100 ticks.
 */
package garden.fudu.flora;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.Vec3;

final class CatPlayerEncounterGoal extends Goal {
	int decisions() { return decisions; }
	private final GardenAnimals.CountryCat cat;
	private final Map<UUID, Long> seen = new HashMap<>();
	private int decisions;
	private Player player;
	private boolean approaching, active;
	private Path path;
	private long until, nextObserve;
	CatPlayerEncounterGoal(GardenAnimals.CountryCat cat) { this.cat = cat; m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK)); }
	/**
	 * A 0-99 roll reacts below 70 when trusted and below 25 otherwise; a roll of 40 reacts only
	 * for a trusted player.
	 */
	static boolean reacts(boolean trusted, int roll) { return roll < (trusted ? 70 : 25); }
	private boolean available() { return !cat.m_21525_() && !cat.m_21827_() && !cat.m_21825_() && !cat.m_27593_() && !cat.m_28164_() && cat.m_20096_() && !cat.m_20072_() && cat.m_5448_() == null && cat.f_20916_ == 0 && !cat.toyPlaying && cat.requestedToyAction == 0; }
	void observe() {
		long now = cat.m_9236_().m_46467_();
		if (now < nextObserve) return; nextObserve = now + 20;
		seen.entrySet().removeIf(e -> now - e.getValue() > 100);
		if (!available()) return;
		List<Player> candidates = cat.m_9236_().m_6443_(Player.class, cat.m_20191_().m_82400_(8), p -> p.m_6084_() && !p.m_5833_());
		candidates.sort(Comparator.comparingDouble(cat::m_20280_));
		// Nearest first. Seen players in the 8-block box get a fresh timestamp so they stay
		// barred, and new ones within 6 blocks (36 squared) get a roll.
		for (Player p : candidates) if (seen.containsKey(p.m_20148_())) seen.put(p.m_20148_(), now);
			else if (cat.m_20280_(p) <= 36) consider(p, cat.m_217043_().m_188503_(100));
	}
	void consider(Player p, int roll) {
		if (!available() || !p.m_6084_() || p.m_5833_() || cat.m_20280_(p) > 36 || seen.containsKey(p.m_20148_())) return;
		long now = cat.m_9236_().m_46467_(); seen.put(p.m_20148_(), now);
		// Marked seen even while another reaction is pending, so this player is not rolled later.
		if (player != null) return;
		boolean trusted = cat.m_21830_(p); decisions++;
		if (reacts(trusted, roll)) { player = p; approaching = trusted; until = now + 80; }
	}
	boolean pending() { return player != null && available() && cat.m_9236_().m_46467_() < until; }
	@Override public boolean m_8036_() { if (!pending()) { player = null; return false; } if (approaching && cat.m_20280_(player) <= 2.25) { player = null; return false; }
		Vec3 side = cat.m_20182_().m_82546_(player.m_20182_()); if (side.m_165925_() < .01) side = new Vec3(1, 0, 0); side = new Vec3(side.f_82479_, 0, side.f_82481_).m_82541_();
		// The flee target lies 5 to 7.1 blocks away from the player, turned by 0, 0, ±0.25, ±0.5
		// and ±0.75 radians over the eight tries. The approach target sits 1.5 blocks from the
		// player, on the cat's side.
		for (int i = 0; i < 8; i++) { Vec3 target = approaching ? player.m_20182_().m_82549_(side.m_82490_(1.5)) : cat.m_20182_().m_82549_(side.m_82524_(i / 2 * (i % 2 == 0 ? 1 : -1) * .25F).m_82490_(5 + i * .3));
			if (cat.homeArea != null) target = new Vec3(Mth.m_14008_(target.f_82479_, cat.homeArea[0] + .5, cat.homeArea[2] + .5), cat.m_20186_(), Mth.m_14008_(target.f_82481_, cat.homeArea[1] + .5, cat.homeArea[3] + .5));
			if (target.m_82557_(cat.m_20182_()) < .2) continue;
			path = cat.m_21573_().m_7864_(BlockPos.m_274446_(target), 0);
			boolean reachable = path != null && path.m_77403_();
			// With a home area, every path node must lie inside it.
			if (reachable && cat.homeArea != null) for (int n = 0; n < path.m_77398_(); n++) { Node node = path.m_77375_(n); if (!PetControl.inside(cat.homeArea, node.f_77271_ + .5, node.f_77273_ + .5)) { reachable = false; break; } }
			if (reachable) return true; }
		if (Boolean.getBoolean("fudu.worldTest")) System.out.println("FUDU_CAT_ENCOUNTER_NO_PATH owner=" + approaching + " cat=" + cat.m_20182_() + " player=" + player.m_20182_());
		player = null; return false; }
	@Override public void m_8056_() { active = true; cat.setAction(0, 0); cat.m_21573_().m_26536_(path, approaching ? .8 : 1.33); }
	@Override public boolean m_8045_() { return pending() && player.m_6084_() && !player.m_5833_() && !cat.m_21573_().m_26571_() && (approaching ? cat.m_20280_(player) > 2.25 : cat.m_20280_(player) < 100); }
	@Override public void m_8037_() { if (approaching) cat.m_21563_().m_24960_(player, 30, 30); }
	@Override public void m_8041_() { active = false; player = null; path = null; cat.m_21573_().m_26573_(); }
	boolean active() { return active; } }

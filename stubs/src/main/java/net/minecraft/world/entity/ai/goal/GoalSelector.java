// Stand-in for Minecraft's GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Starts every usable goal at once, without Minecraft's control-flag conflicts between priorities.
 */
public class GoalSelector {
    private final List<WrappedGoal> availableGoals = new ArrayList<>();
    public void addGoal(int priority, Goal goal) { availableGoals.add(new WrappedGoal(priority, goal)); availableGoals.sort(Comparator.comparingInt(WrappedGoal::getPriority)); }
    public void tick() {
        for (WrappedGoal w : availableGoals) {
            if (w.isRunning() && !w.getGoal().canContinueToUse()) { w.getGoal().stop(); w.setRunning(false); }
            else if (!w.isRunning() && w.getGoal().canUse()) { w.getGoal().start(); w.setRunning(true); }
        }
        for (WrappedGoal w : availableGoals) if (w.isRunning()) w.getGoal().tick();
    }
}

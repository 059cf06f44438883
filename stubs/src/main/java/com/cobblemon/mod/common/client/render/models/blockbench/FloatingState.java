// Stand-in for Cobblemon 1.6's FloatingState: the model state HOME's screen keeps per slot (no renderer here).
package com.cobblemon.mod.common.client.render.models.blockbench;

import java.util.Set;

public class FloatingState {
    public void setCurrentAspects(Set<String> aspects) {
    }
}

package com.selnorix.pokken.mechanics

object DodgeManager {
    fun handleDodge() {
        // Lógica do Smash Shift (Parry) e Rush Burst
    }
}

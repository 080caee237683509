package com.selnorix.pokken.mechanics

object BoundaryManager {
    fun setupRingOutAnchor() {
        // Implementar validação de quadrante (Tríade Direcional/Espelho) de movimentação da entidade
        // limitando ao raio circular da arena a partir do PokemonBattleAnchorEntity
    }
}

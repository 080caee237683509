package com.selnorix.pokken.mechanics

object CaptureManager {
    fun throwPokeball() {
        // Registrar a SubmitVector (Seta para cima + Qualquer botão)
        // Instanciar a Ball Física e aplicar Chromadynamic Mapping
    }
}

/*
 * Builds the fixed catalog of settings rows for each menu page. A caller passes a page name to
 * rows and gets an ordered list of Row entries. Each entry is either a value row tied to a
 * settings key or an action row that carries a command string. A value row pairs its allowed
 * numeric values with matching display labels and a default, so a selector can step through
 * positions and store the chosen float under the key. The catalog keeps no state, and each call
 * builds new lists. The one link between pages is the Graphics action "page:StatusBar", whose
 * suffix is the name of another page that rows accepts.
 */
package dev.net64.paperboat

/**
 * Holds no mutable state, so rows gives the same content whenever it is called. Titles are only
 * display text, while key strings are what a stored setting is read and written under. Renaming a
 * title therefore leaves stored choices alone, but changing a key makes the row refer to a
 * different stored entry.
 */
object SettingsCatalog {
    private const val FEATURE = "gEnhancements.Features."

    /**
     * One menu entry. A value row sets key, values, labels and default, and labels[i] names
     * values[i]. In each row shown, the two lists have the same length and default is one of the
     * values. For example, Touch Opacity has five values from 0.2 to 1, labelled "20%" to "100%",
     * with default 0.8 at index 3. An action row leaves key and values empty and sets action
     * instead, such as "restart", "saves", "reset" or "page:StatusBar". restart is set on the rows
     * whose help says they apply after Restart Game. floating is set only on Internal Resolution,
     * Touch Control Scale and Touch Opacity, which are the only rows with fractional values.
     */
    data class Row(
        val title: String,
        val help: String,
        val key: String = "",
        val values: List<Float> = emptyList(),
        val labels: List<String> = emptyList(),
        val default: Float = 0f,
        val floating: Boolean = false,
        val action: String = "",
        val restart: Boolean = false,
    )

    // Two-state Off/On row.
    private fun toggle(title: String, key: String, default: Float = 0f, help: String = "Toggle $title.") =
        Row(title, help, key, listOf(0f, 1f), listOf("Off", "On"), default)

    /**
     * Matches page by exact string comparison. Any name outside the six branches returns an empty
     * list rather than throwing. Rows built from ranges keep values and labels aligned because
     * both come from the same range. In Status Bar Scale, 2..8 times 25 gives 50, 75 and so on up
     * to 200, with labels "50%" to "200%", which makes seven entries with default 100 at index 2.
     * Audio maps four name-to-channel pairs. For example, "Music" to "MainMusic" gives the title
     * "Music Volume", the help "Adjust music volume." and the key gSettings.Volume.MainMusic, with
     * eleven steps from 0 to 100 in tens. Entries come back in the order written here.
     */
    fun rows(page: String): List<Row> = when (page) {
        "System" -> listOf(
            Row("HD Textures", "HD interface, icons and backgrounds. Applies after Restart Game.", "gEnhancements.Features.HDTextures", listOf(0f, 1f), listOf("Off", "On"), 1f, restart = true),
            Row("Game Language", "Game text language. Applies after Restart Game.", "gEnhancements.Features.Language", listOf(0f, 1f, 2f), listOf("English", "Español", "Français"), 0f, restart = true),
            Row("Clean Text", "Sharp 4K dialogue font. Applies after Restart Game.", "gEnhancements.Features.CleanText", listOf(0f, 1f), listOf("Off", "On"), 1f, restart = true),
            Row("Button Prompts", "On-screen button icons. Applies after Restart Game.", "gEnhancements.Features.ButtonPrompts", listOf(0f, 1f, 2f), listOf("N64", "Xbox", "Switch"), 1f, restart = true),
            Row("Restart Game", "Restart now to apply language, text and button changes.", action = "restart"),
            Row("Saved Games", "Import, export and manage saved games.", action = "saves"),
            Row("Mods", "Import, enable or remove mods.", action = "mods"),
            toggle("Sprint Button", "gEnhancements.SprintButton"),
            toggle("Free QoL Badges", "gEnhancements.FreeQoLBadges"),
            Row("Action Commands", "Widen attack action command windows.", "gEnhancements.ActionCommandDifficulty", listOf(0f,1f,2f,3f), listOf("Original","Easy","Easier","Easiest"), 0f),
            Row("Block Window", "Timed block window. Wider overrides Dodge Master.", "gEnhancements.BlockWindowMode", listOf(0f,1f,2f), listOf("3 frames","7 frames","10 frames"), 0f),
            Row("Show Hidden Blocks", "When hidden blocks are visible.", "gEnhancements.ShowHiddenBlocks", listOf(0f,1f,2f,3f), listOf("Original","Watt in party","Watt joined","Always"), 0f),
            toggle("Always Chuck Quizmo", "gEnhancements.AlwaysChuckQuizmo", help = "Chuck Quizmo appears in the current map."),
            toggle("Mute I Spy Sound", "gEnhancements.MuteISpySound", help = "Silence the I Spy notification sound."),
            toggle("Prevent Loading Zone Storage", "gEnhancements.PreventLoadingZoneStorage", help = "Patch the loading zone storage glitch. Can freeze Mario midair."),
            Row("Original Engine Menu", "Access all settings, enhancements, shaders and developer tools.", action = "advanced")
        )
        "Graphics" -> listOf(
            Row("Internal Resolution", "Scale the rendering resolution.", "gSettings.InternalResolution", listOf(0.5f,0.75f,1f,1.25f,1.5f,2f), listOf("50%","75%","100%","125%","150%","200%"), 1f, true),
            Row("Frame Rate", "Frame interpolation target; actual performance varies.", "gSettings.InterpolationFPS", listOf(30f,60f,90f,120f), listOf("30 FPS","60 FPS","90 FPS","120 FPS"), 30f),
            toggle("Match Refresh Rate", "gSettings.MatchRefreshRate"),
            Row("Anti-Aliasing (MSAA)", "Multisample anti-aliasing.", "gSettings.MSAAValue", listOf(1f,2f,4f,8f), listOf("Off","2x","4x","8x"), 1f),
            Row("2D Texture Filter", "Filter 2D sprites.", "gSettings.2DTextureFilter", listOf(0f,1f), listOf("Nearest","Linear"), 0f),
            Row("Dialogue Text Filter", "Filter dialogue text.", "gSettings.DialogueTextFilter", listOf(0f,1f), listOf("Nearest","Linear"), 0f),
            Row("3D Texture Filter", "Filtering for 3D textures. Applies after Restart Game.", "gTextureFilter", listOf(0f,1f,2f), listOf("Three-Point","Linear","None"), 0f, restart = true),
            toggle("Story Book", "gEnhancements.Features.StoryBook", help = "Painted storybook look: ink outlines, canvas grain and colour grade."),
            toggle("CRT Filter", "gEnhancements.Features.CRT", help = "CRT screen with scanlines and phosphor mask. By @PixelSmith."),
            toggle("Full Height View", "gEnhancements.Graphics.FullHeightView", help = "Remove the letterbox bars at the top and bottom in gameplay."),
            toggle("Rounded Projector Reel", "gEnhancements.Graphics.RoundedReel", help = "Rounded battle projector reel for widescreen."),
            toggle("Disable Mipmaps", "gEnhancements.Graphics.DisableMipmaps", help = "Sharper distant textures, like an emulator."),
            Row("VSync", "Sync frames to the display. Applies after Restart Game.", "gVsyncEnabled", listOf(0f,1f), listOf("Off","On"), 1f, restart = true),
            Row("Status Bar", "Layout, size and contents of the HP/FP/coins bar.", action = "page:StatusBar"),
            Row("Advanced Graphics", "Open all original engine settings.", action = "advanced")
        )
        "StatusBar" -> listOf(
            toggle("Always Show Status Bar", "gEnhancements.StatusBar.AlwaysShow", help = "Keep HP/FP/coins on screen in the overworld."),
            Row("Status Bar Scale", "Size of the whole status bar.", "gEnhancements.StatusBar.Scale", (2..8).map { it*25f }, (2..8).map { "${it*25}%" }, 100f),
            toggle("Show HP", "gEnhancements.StatusBar.ShowHP", 1f, "Show Mario's HP."),
            toggle("Show FP", "gEnhancements.StatusBar.ShowFP", 1f, "Show Flower Points."),
            toggle("Show Star Power", "gEnhancements.StatusBar.ShowStarPower", 1f, "Show the Star Power gauge."),
            toggle("Show Star Points", "gEnhancements.StatusBar.ShowStarPoints", 1f, "Show the Star Point counter."),
            toggle("Show Coins", "gEnhancements.StatusBar.ShowCoins", 1f, "Show the coin counter."),
            toggle("Show Star Pieces", "gEnhancements.StatusBar.ShowStarPieces", help = "Add the Star Piece counter."),
            toggle("Show Badges", "gEnhancements.StatusBar.ShowBadges", help = "Add the badge counter."),
            toggle("Background", "gEnhancements.StatusBar.ShowBackground", 1f, "Draw the box behind the status bar."),
            toggle("Flat Bottom", "gEnhancements.StatusBar.FlatBottom", help = "One box height all the way across."),
            toggle("Flat Color", "gEnhancements.StatusBar.FlatColor", help = "One solid box colour, no highlight or shadow."),
            Row("Box Width", "How far the box reaches across the screen.", "gEnhancements.StatusBar.BoxWidth", (1..5).map { it*20f }, (1..5).map { "${it*20}%" }, 100f),
            Row("Box Height", "How tall the box is.", "gEnhancements.StatusBar.BoxHeight", (2..8).map { it*25f }, (2..8).map { "${it*25}%" }, 100f),
            Row("Reset Status Bar", "Put every option on this page back to its default.", action = "reset")
        )
        "Audio" -> listOf(
            "Master" to "Master",
            "Music" to "MainMusic",
            "Environment" to "Environment",
            "Sound Effects" to "SFX"
        ).map { (name, channel) -> Row("$name Volume", "Adjust ${name.lowercase()} volume.", "gSettings.Volume.$channel", (0..10).map { it * 10f }, (0..10).map { "${it * 10}%" }, 100f) }
        "Controls" -> listOf(
            toggle("Touch Controls", "gTouchControls.Enabled", 1f, "Show or hide the on-screen controls. Menu stays available."),
            Row("Layout Editor", "Drag buttons and stick. Done saves; Reset restores defaults.", action = "layout"),
            Row("Button Mapping", "Configure physical controller bindings.", action = "bindings"),
            Row("Touch Control Scale", "Change the size of on-screen controls.", "gTouchControls.Scale", listOf(0.5f,0.75f,1f,1.25f,1.5f,2f), listOf("50%","75%","100%","125%","150%","200%"), 1f, true),
            Row("Touch Opacity", "Change the opacity of on-screen controls.", "gTouchControls.Opacity", listOf(0.2f,0.4f,0.6f,0.8f,1f), listOf("20%","40%","60%","80%","100%"), 0.8f, true),
            toggle("D-Pad as Left Stick", "gSettings.Controls.DPadAsLeftStick"),
            toggle("Menu Controller Navigation", "gSettings.ControlNav", 1f)
        )
        "Cheats" -> listOf(
            toggle("Infinite HP", "gCheats.InfiniteHealth", help = "Mario's HP won't decrease during battle."),
            toggle("Infinite FP", "gCheats.InfiniteFlowerPoints", help = "Mario's FP won't decrease during battle."),
            toggle("No Badge Cost", "gCheats.NoBPCost", help = "Equip badges regardless of BP cost."),
            toggle("Max Star Power", "gCheats.MaxStarPower", help = "Star Power won't decrease."),
            toggle("Power Bounce Chance", "gCheats.MaxPowerBounceChance", help = "Keep bounce continuation chance high; timing still matters."),
            toggle("2x Star Points & Coins", "gCheats.DoubleRewards", help = "Enemies drop twice the Star Points and coins.")
        )
        else -> emptyList()
    }
}

package com.tordabex.ui.screens.profile

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Holder for the composable lambdas used by the profile screen.
@Suppress("ktlint:standard:filename", "ClassName", "UNCHECKED_CAST")
object `ComposableSingletons$ProfileScreenKt` {
    /**
     * Each key must stay unique and unchanged, because the composer uses it to identify this
     * lambda's group. Changing it discards any state remembered under it. The cast exposes the
     * receiver, Composer and changed-flags Int parameters.
     */
    internal var lambda_1: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ 1852659992,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda1,
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * Not tracked because the body is fixed and captures nothing, so callers have no change to be
     * invalidated on.
     */
    internal var lambda_2: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ 1794838,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda2,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_3: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ 476809023,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda3,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_4: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ 278384852,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda4,
    ) as Function3<RowScope, Composer, Int, Unit>

    /**
     * This one has four type arguments: the AnimatedContent scope as receiver and the Boolean
     * target state, then Composer and changed flags.
     */
    internal var lambda_5: Function4<AnimatedContentScope, Boolean, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ -579871054,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda5,
    ) as Function4<AnimatedContentScope, Boolean, Composer, Int, Unit>

    internal var lambda_6: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ 962345558,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda6,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_7: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ -843157737,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda7,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_8: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ -1440015294,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda8,
    ) as Function3<RowScope, Composer, Int, Unit>

    internal var lambda_9: Function3<RowScope, Composer, Int, Unit> = composableLambdaInstance(
        /* key = */ -1719279303,
        /* tracked = */ false,
        /* lambda = */ ProfileScreenLambda9,
    ) as Function3<RowScope, Composer, Int, Unit>
}

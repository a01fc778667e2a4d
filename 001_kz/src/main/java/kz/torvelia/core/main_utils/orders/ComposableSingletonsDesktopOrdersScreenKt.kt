/*
 * Keeps the desktop orders screen's composable lambdas as singletons. Each field is built once,
 * when the object is first accessed, and the same instance is then reused on every recomposition
 * instead of a new lambda being allocated. Every field wraps a block's INSTANCE with
 * composableLambdaInstance under a fixed integer key, then casts the result to one of two shapes.
 */
package kz.torvelia.core.main_utils.orders

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

// Cached composable lambdas of the desktop orders screen, each registered under its group key.
@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$DesktopOrdersScreenKt` {

    /**
     * Function3 shape: a RowScope receiver, then the Composer and the Int change flags that the
     * runtime passes to every composable call. A value of this shape fits a slot whose content is
     * laid out inside a Row.
     */
    internal val `lambda$356956307`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(356956307, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$356956307$1`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    /**
     * Function2 shape: the same Composer and Int pair with no receiver, for slots that take plain
     * composable content.
     */
    internal val `lambda$-1670719415`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1670719415, false, `ComposableSingletons$DesktopOrdersScreenKt$3`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * The first argument is the group key the runtime uses to identify this lambda's group. Each
     * field uses its own key, and changing one makes the runtime treat that content as a different
     * group.
     */
    internal val `lambda$1059064818`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1059064818, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$1059064818$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * The false argument turns tracking off, so the instance records no calling scopes for
     * invalidation. The wrapped block is fixed, so nothing ever needs updating.
     */
    internal val `lambda$-1791813148`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1791813148, false, `ComposableSingletons$DesktopOrdersScreenKt$4`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$-611836046`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-611836046, false, `ComposableSingletons$DesktopOrdersScreenKt$8`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1579724558`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1579724558, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$1579724558$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * Generic arguments are erased, so this cast checks only the FunctionN interface and not
     * RowScope or the parameter types. That is why the object suppresses the unchecked warning.
     */
    internal val `lambda$577168717`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(577168717, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$577168717$1`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$1753671377`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1753671377, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$1753671377$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$952261628`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(952261628, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$952261628$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$1045856205`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(1045856205, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$1045856205$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    /**
     * No field reads another, so the order of these declarations has no effect on any value.
     */
    internal val `lambda$-1991383164`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1991383164, false, `ComposableSingletons$DesktopOrdersScreenKt$6`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$171919045`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(171919045, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$171919045$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$-1959746042`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1959746042, false, `ComposableSingletons$DesktopOrdersScreenKt$5`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$-1401706898`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-1401706898, false, `ComposableSingletons$DesktopOrdersScreenKt$2`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    internal val `lambda$243224444`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(243224444, false, `ComposableSingletons$DesktopOrdersScreenKt$lambda$243224444$1`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>

    /**
     * Internal visibility limits these fields to code in the same module.
     */
    internal val `lambda$-1014313357`: Function2<Composer, Int, Unit> =
        composableLambdaInstance(-1014313357, false, `ComposableSingletons$DesktopOrdersScreenKt$1`.INSTANCE)
            as Function2<Composer, Int, Unit>

    internal val `lambda$-492630232`: Function3<RowScope, Composer, Int, Unit> =
        composableLambdaInstance(-492630232, false, `ComposableSingletons$DesktopOrdersScreenKt$7`.INSTANCE)
            as Function3<RowScope, Composer, Int, Unit>
}

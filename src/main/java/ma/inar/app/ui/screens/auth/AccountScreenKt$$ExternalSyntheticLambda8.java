package ma.inar.app.ui.screens.auth;

import androidx.compose.runtime.Composer;
import androidx.compose.ui.Modifier;
import androidx.compose.ui.graphics.vector.ImageVector;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

public final class AccountScreenKt$$ExternalSyntheticLambda8 implements Function2 {
    public final Function0 f$4;
    public final String f$1;
    public final String f$2;
    public final boolean f$3;
    public final Modifier f$5;
    public final int f$6;
    public final int f$7;
    public final ImageVector f$0;

    /**
     * Field numbers follow argument order, so the callback lands in f$4 and the modifier in f$5.
     */
    public AccountScreenKt$$ExternalSyntheticLambda8(ImageVector imageVector, String str, String str2, boolean z, Function0 function0, Modifier modifier, int i, int i2) {
        this.f$0 = imageVector;
        this.f$1 = str;
        this.f$2 = str2;
        this.f$3 = z;
        this.f$4 = function0;
        this.f$5 = modifier;
        this.f$6 = i;
        this.f$7 = i2;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // The Composer and Integer casts fail with ClassCastException on other argument types.
        return AccountScreenKt.$r8$lambda$2Tr0y2Jb2u4ISs2OuHNQHkIwqt4(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, (Composer) obj, (Integer) obj2);
    }
}

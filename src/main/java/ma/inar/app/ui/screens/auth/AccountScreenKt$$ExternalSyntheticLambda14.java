package ma.inar.app.ui.screens.auth;

import androidx.compose.runtime.Composer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function2;

/**
 * Function2 that passes every captured value, followed by its Composer and Integer arguments, to
 * one static function of AccountScreenKt.
 */
public final class AccountScreenKt$$ExternalSyntheticLambda14 implements Function2 {
    public final Function0 f$0;
    public final Function0 f$1;
    public final Function0 f$10;
    public final Function0 f$11;
    public final int f$13;
    public final int f$14;
    public final int f$15;
    public final Function0 f$2;
    public final Function0 f$3;
    public final Function0 f$4;
    public final Function0 f$5;
    public final Function0 f$6;
    public final Function0 f$7;
    public final Function0 f$8;
    public final Function0 f$9;
    public final AuthViewModel f$12;

    /**
     * Arguments are stored in order: the twelve Function0 values go into f$0 to f$11, the view
     * model into f$12 and the ints into f$13 to f$15.
     */
    public AccountScreenKt$$ExternalSyntheticLambda14(Function0 function0, Function0 function02, Function0 function03, Function0 function04, Function0 function05, Function0 function06, Function0 function07, Function0 function08, Function0 function09, Function0 function010, Function0 function011, Function0 function012, AuthViewModel authViewModel, int i, int i2, int i3) {
        this.f$0 = function0;
        this.f$1 = function02;
        this.f$2 = function03;
        this.f$3 = function04;
        this.f$4 = function05;
        this.f$5 = function06;
        this.f$6 = function07;
        this.f$7 = function08;
        this.f$8 = function09;
        this.f$9 = function010;
        this.f$10 = function011;
        this.f$11 = function012;
        this.f$12 = authViewModel;
        this.f$13 = i;
        this.f$14 = i2;
        this.f$15 = i3;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object obj, Object obj2) {
        // Throws ClassCastException unless obj is a Composer and obj2 an Integer.
        return AccountScreenKt.$r8$lambda$gu1gPi08A_49vN1xfFUcbvT4eko(this.f$0, this.f$1, this.f$2, this.f$3, this.f$4, this.f$5, this.f$6, this.f$7, this.f$8, this.f$9, this.f$10, this.f$11, this.f$12, this.f$13, this.f$14, this.f$15, (Composer) obj, (Integer) obj2);
    }
}

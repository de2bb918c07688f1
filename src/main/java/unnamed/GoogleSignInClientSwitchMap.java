package unnamed;

import com.google.android.gms.auth.api.signin.GoogleSignInClient;

public final class GoogleSignInClientSwitchMap {
    // Indexed by the constant's value minus one
    public static final int[] switchMap = new int[GoogleSignInClient.b.a().length];

    static {
        // Each entry is guarded so a constant absent at run time leaves its slot 0.
        try {
            switchMap[GoogleSignInClient.b.c - 1] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            switchMap[GoogleSignInClient.b.d - 1] = 2;
        } catch (NoSuchFieldError e) {}
    }
}

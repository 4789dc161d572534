// Stand-in for the toast library, which no registry serves here: shows a plain Android Toast with
// the text and length; the type (success, error, ...) only styled the library's toast.
package com.sdsmdg.tastytoast;

import android.content.Context;
import android.widget.Toast;

public class d_2 {

    public static void a(Context context, String text, int length, int type) {
        Toast.makeText(context, text, length).show();
    }
}

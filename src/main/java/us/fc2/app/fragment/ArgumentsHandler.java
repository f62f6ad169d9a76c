/*
 * Declares one callback through which an implementer receives a Bundle of arguments.
 */
package us.fc2.app.fragment;

import android.os.Bundle;

public interface ArgumentsHandler
{
    void handleArguments(Bundle arguments);
}

// Stand-in for the plug-in host's plug-in annotation (com.renvanex.ymnsdk.feature.protocol.YPlugin);
// not the host's code. Tells the host what the plug-in is started with and how it is loaded.
package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface YPlugin {
    enum Entrance { ACTIVITY }

    enum Policy { FORCE }

    Entrance entrance();

    Policy strategy();
}

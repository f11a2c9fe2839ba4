// Stand-in for the plug-in host's function annotation (com.renvanex.ymnsdk.feature.protocol.YFunction);
// not the host's code. Names a plug-in method that the game calls through the host.
package com.renvanex.ymnsdk.feature.protocol;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface YFunction {
    String name();
}

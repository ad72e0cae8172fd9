// Stand-in for QuickPermissions' @WithPermissions: without the AspectJ weaver it only marks the method with the permissions it needs.
package com.livinglifetechway.quickpermissions.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface WithPermissions {
    String[] permissions();
}

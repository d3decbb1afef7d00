/*
 * Field marker kept at runtime so the DAO's reflection finds it and maps it to a column.
 */
package velnoVik.nudnik.full.persistence.primitives;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface VelnoVikDaoField
{
	
}

/*
 * Turns reflection lookups and calls that fail into null or a default value supplied by the
 * caller, so that no exception reaches the caller.
 */
package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Method;

public final class ReflectionUtils
{
  public static Object invokeSafely(Object target, Object defaultValue, Method method, Object... args)
  {
    if (method == null){
      return defaultValue;
    }
    try
    {
      // Any exception, including one thrown inside the called method and wrapped in
      // InvocationTargetException, is logged by class name and yields defaultValue.
      return method.invoke(target, args);
    }
    catch (Exception e)
    {
      Logger.verbose("Exception in invoke: " + e.getClass().getSimpleName());
    }
    return defaultValue;
  }

  public static Method getMethodOrNull(Class<?> clazz, String methodName, Class<?>... parameterTypes)
  {
    if ((clazz == null) || (TextUtils.isEmpty(methodName))){
      return null;
    }
    
    try
    {
      // getMethod finds only public methods, inherited ones included.
      return clazz.getMethod(methodName, parameterTypes);
    }
    catch (SecurityException e)
    {
      return null;
    }
    catch (NoSuchMethodException e)
    {
    }
    return null;
  }
}

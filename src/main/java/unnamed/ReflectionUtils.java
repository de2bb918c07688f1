package unnamed;

import android.text.TextUtils;

import java.lang.reflect.Method;

public final class ReflectionUtils
{
  /**
   * Returns defaultValue when method is null or the call throws. Only the exception's class name
   * is logged, and nothing is rethrown.
   */
  public static Object invokeSafely(Object target, Object defaultValue, Method method, Object... args)
  {
    if (method == null){
      return defaultValue;
    }
    try
    {
      Object result = method.invoke(target, args);
      return result;
    }
    catch (Exception e)
    {
      Logger.logTrace("Exception in invoke: " + e.getClass().getSimpleName());
    }
    return defaultValue;
  }

  public static Method getMethodOrNull(Class<?> clazz, String methodName, Class<?>... parameterTypes)
  {
    // A null class, an empty name, refused access or a missing method all give null.
    if ((clazz == null) || (TextUtils.isEmpty(methodName))){
      return null;
    }
    
    try
    {
      Method method = clazz.getMethod(methodName, parameterTypes);
      return method;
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

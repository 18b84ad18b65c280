/*
 * Reads and writes a named field by reflection, searching the object's class and then each
 * superclass until one declares it; setAccessible lets private fields be reached.
 */
package unnamed;

import java.lang.reflect.Field;

public final class ReflectUtil {
	public static Object getField(Object object,String fieldName){
		Object ret = null;
		try{
			//因为是father和child这两个类，所以child是继承father的，child和father同时有属性mid，所以不妙的是child.getField("mid")拿到的是child的mid。你得到father对象，
			//当然也想得到father的mid。
			Class<?> clss = object.getClass();   
			// The first class declaring the name wins, so a subclass field hides a same-named
			// superclass field; if none has it, null is returned, indistinguishable from a field
			// holding null.
			for (; clss != null; clss = clss.getSuperclass())  
	        {  
			    try  
	            {  
	                Field field = clss.getDeclaredField(fieldName);  
	                field.setAccessible(true);
	                return field.get(object);  
	            }  
	            catch (Exception e)  
	            {
	                //这里不用做处理，子类没有该字段的话，在父类中进行搜索
	            } 
	        } 
		}catch(Exception e){
			ret = null;
		}
        return ret;
	}
	
    public static boolean setField(final Object obj, final String fieldName, Object fieldValue){
    	boolean ret = false;
        try{
        	Class<?> clss = null;
            // A Class argument starts the search at that class, which suits static fields because
            // set ignores the target object for them.
            if(obj instanceof Class){
            	clss = (Class<?>)obj;
            }else{
            	clss = obj.getClass();
            }
            //因为是father和child这两个类，所以child是继承father的，child和father同时有属性mid，所以不妙的是child.setField("mid")设置的是child的mid。那就怎么得到father
            //的mid字段呢。所以就有了这个循环。
            for (; clss != null; clss = clss.getSuperclass())  
            {  
                try  
                {  
                    Field field = clss.getDeclaredField(fieldName);  
                    field.setAccessible(true);  
                    // Returns true at the first class whose field accepts the value; a type
                    // mismatch throws, is swallowed and the search continues upward, ending false
                    // if nothing matches.
                    field.set(obj, fieldValue); 
                    ret = true;
                    return true;  
                }  
                catch (Exception e)  
                {
                	//这里不用做处理，子类没有该字段的话，在父类中进行搜索
                } 
            }
        }catch(Exception e
                ){
        	ret = false;
        }
        return ret;
    }
}

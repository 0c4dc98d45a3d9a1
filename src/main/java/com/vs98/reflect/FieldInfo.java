/*
 * Holds reflection metadata for one field. The Field is fixed at construction, and the type kind,
 * getter, setter and the ignored and required flags are filled in afterwards through its setters.
 */
package com.vs98.reflect;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class FieldInfo {
    
    /**
     * Both flags start false, and type, getter and setter stay null until set.
     */
    private boolean ignored = false;
    private boolean required = false;
    private TypeLookup.TypeKind type;
    private Method getter;
    private Method setter;
    private Field field;
    
    public FieldInfo(Field f){
        this.field = f;
    }
    
    public Field getField(){
        return field;
    }
    
    public void setType(TypeLookup.TypeKind type){
        this.type = type;
    }
    
    public void setGetter(Method getter){
        this.getter = getter;
    }
    
    public void setIgnored(boolean state){
        this.ignored = state;
    }
    
    public void setSetter(Method setter){
        this.setter = setter;
    }
    
    public void setRequired(boolean required){
        this.required = required;
    }
    
    public boolean isIgnored(){
        return this.ignored;
    }
    
    public Method getGetter(){
        return this.getter;
    }
    
    public Method getSetter(){
        return this.setter;
    }
    
    public boolean isRequired(){
        return this.required;
    }
    
    public TypeLookup.TypeKind getType(){
        return this.type;
    }
}

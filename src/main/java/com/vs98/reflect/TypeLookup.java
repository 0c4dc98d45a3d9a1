/*
 * Maps Java primitive type names and descriptor letters to TypeKind, returning OBJECT for anything
 * not found. Two maps built once in the static block back the lookups. fromField uses the type
 * name for plain fields and the element descriptor character for arrays.
 */
package com.vs98.reflect;

import java.lang.reflect.Field;
import java.util.HashMap;

public class TypeLookup {
    
    public static enum TypeKind {
        BOOLEAN("boolean", 'Z', 0),
        BYTE("byte", 'B', 1),
        CHAR("char", 'C', 2),
        SHORT("short", 'S', 3),
        INT("int", 'I', 4),
        LONG("long", 'J', 5),
        FLOAT("float", 'F', 6),
        DOUBLE("double", 'D', 7),
        /**
         * OBJECT is reached mostly as the fallback, since the standard descriptor letters for
         * references ('L') and nested arrays ('[') are not in the map.
         */
        OBJECT("object", 'O', 8);
        String typeName;
        char descriptor;
        int typeIndex;
        
        private TypeKind(String typeName, char descriptor, int typeIndex){
            this.typeName = typeName;
            this.descriptor = descriptor;
            this.typeIndex = typeIndex;
        }
        
        
    }
    
    private static HashMap<String, TypeKind> byName;
    private static HashMap<Character, TypeKind> byDescriptor;
    
    static {
        byName = new HashMap<String, TypeKind>();
        byDescriptor = new HashMap<Character, TypeKind>();
        // Each kind is registered under both its name and its descriptor character.
        for (TypeKind type : TypeKind.values()) {
            byName.put(type.typeName, type);
            byDescriptor.put(type.descriptor, type);
        }
    }
    
    public final static TypeKind fromDescriptor(char typeDescriptor){
        TypeKind kind = byDescriptor.get(typeDescriptor);
        if (kind != null){
            return kind;
        }
        return TypeKind.OBJECT;
    }
    
    public final static TypeKind fromName(String name){
        TypeKind kind = byName.get(name);
        if (kind != null){
            return kind;
        }
        return TypeKind.OBJECT;
    }
    
    public static final TypeKind fromField(Field field){
        // int.class gives "int" and so INT; boxed types such as "java.lang.Integer" are not in the
        // map and give OBJECT.
        if (!field.getType().isArray()){
            return fromName(field.getType().getName());
        }
        // Array class names look like "[I"; the second character is the element descriptor
        String array_type = field.getType().getName();
        // "[I" gives 'I' and so INT; "[Ljava.lang.String;" gives 'L' and "[[I" gives '[', both
        // falling back to OBJECT.
        return fromDescriptor(array_type.charAt(1));
    }
}

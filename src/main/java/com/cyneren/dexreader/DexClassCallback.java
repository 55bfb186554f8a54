/*
 * Collects one class description into a JavaClassSource. DexReader.findClass passes a new instance
 * to the native getMethodsWithCallback and then reads getClazz. setClass must run before fields or
 * methods are added, because they are appended to the clazz it creates; if setClass never runs,
 * getClazz returns null.
 */
package com.cyneren.dexreader;

import app.util.patterns.SeparatorPatterns;
import app.dex.model.FieldSource;
import app.dex.model.JavaClassSource;
import app.classfile.members.FieldInfo;
import app.classfile.members.MethodInfo;

import java.util.ArrayList;

public class DexClassCallback {
    public JavaClassSource clazz;

    public int fieldCount = 0;
    public int methodCount = 0;

    public DexClassCallback() {
    }

    private String getType(String type) {
        return type.trim();
    }

    @SuppressWarnings("unused")
    public void addField(int modifier, String type, String name, String sig) {
        addFieldToDex(modifier, type, name, sig, null);
    }

    /**
     * Any exception while building or appending the field is printed and that field is dropped, so
     * the fields before and after it are still added.
     */
    public void addFieldToDex(int modifiers, String type, String fName, String access, Object value) {
        try {
            FieldInfo fieldInfo = new FieldInfo(type, fName, access);
            FieldSource fieldSource = new FieldSource(modifiers,
                    fieldInfo, value);
            this.clazz.fields.add(fieldSource);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressWarnings("unused")
    public void addMethod(int modifiers, String mName, String retType, String argTypes) {
        String[] args = SeparatorPatterns.comma.split(argTypes);
        ArrayList<String> arguments = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            String type = getType(args[i]);
            if (type.length() > 0 && !type.equalsIgnoreCase("void")) {
                arguments.add(type + " arg" + i);
            }
        }
        args = new String[arguments.size()];
        arguments.toArray(args);
        addMethodToDex(modifiers,getType(retType),mName,args);
    }

    public void addMethodToDex(int modifiers,String retType,String mName,String args[]){
        try {
            // Passes empty strings as the first MethodInfo argument and as the last addMethod
            // argument; failures are printed and the method is dropped.
            MethodInfo methodInfo = new MethodInfo("",mName,args,retType);
            clazz.addMethod(modifiers,methodInfo, "");
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public JavaClassSource getClazz() {
        return clazz;
    }

    public void setClass(int modifiers, String className, String superClassName, String[] interfaceNames) {
        this.clazz = new JavaClassSource(modifiers, className, superClassName, interfaceNames);
    }

    @SuppressWarnings("unused")
    public void setClass(int modifiers, String className, String superClassName, String interfaceNames) {
        String[] data = interfaceNames.split(":");
        String[] interfaces = interfaceNames.trim().length() == 0 ? new String[0] : data;
        setClass(modifiers, className, superClassName, interfaces);
    }
}

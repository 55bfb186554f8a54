.class public interface abstract Lcom/example/demo/util/Callback;
.super Ljava/lang/Object;

.method public abstract onDone(ILjava/lang/String;)V
.end method

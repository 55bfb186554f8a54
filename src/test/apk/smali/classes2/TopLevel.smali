.class public LTopLevel;
.super Ljava/lang/Object;

.field public static counter:J

.method public static main([Ljava/lang/String;)V
    .registers 1
    return-void
.end method

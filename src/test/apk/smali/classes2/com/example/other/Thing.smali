.class public abstract Lcom/example/other/Thing;
.super Ljava/lang/Object;
.implements Ljava/lang/Comparable;

.field private value:D
.field public tags:[Ljava/util/List;

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public abstract describe(F[B)Ljava/lang/Object;
.end method

.method public compareTo(Ljava/lang/Object;)I
    .registers 3
    const/4 v0, 0x0
    return v0
.end method

.class public final Lcom/example/demo/util/Helper;
.super Ljava/lang/Object;
.implements Ljava/lang/Runnable;
.implements Lcom/example/demo/util/Callback;

.field public static final TAG:Ljava/lang/String; = "Helper"
.field public static enabled:Z
.field private count:I
.field protected names:[Ljava/lang/String;
.field grid:[[J

.method public constructor <init>()V
    .registers 1
    invoke-direct {p0}, Ljava/lang/Object;-><init>()V
    return-void
.end method

.method public static join([Ljava/lang/String;C)Ljava/lang/String;
    .registers 3
    const/4 v0, 0x0
    return-object v0
.end method

.method public getCount()I
    .registers 2
    iget v0, p0, Lcom/example/demo/util/Helper;->count:I
    return v0
.end method

.method public onDone(ILjava/lang/String;)V
    .registers 3
    iput p1, p0, Lcom/example/demo/util/Helper;->count:I
    return-void
.end method

.method public run()V
    .registers 1
    return-void
.end method

.method public setGrid([[JIZ)V
    .registers 4
    iput-object p1, p0, Lcom/example/demo/util/Helper;->grid:[[J
    return-void
.end method
